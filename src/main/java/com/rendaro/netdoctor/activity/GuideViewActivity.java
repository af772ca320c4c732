/*
 * Shows a fixed set of full-screen images in a ViewPager and sends the user to DoctorHomeActivity
 * from a button that is visible only on the final page. Each page is a fresh ImageView, made when
 * the pager asks for it and removed when the pager releases it. A page-change listener toggles the
 * button as pages change, and the click handler starts the home screen and closes this one.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rendaro.netdoctor.R;

/**
 * 引导页: the intro pages shown on a first run or after an upgrade; the last one leads home.
 */
public class GuideViewActivity extends BaseActivity {

    /**
     * The page count and order come from this array: adding an image adds a page, and the last
     * entry is the page that shows the start button.
     */
    private static final int[] PAGES = {R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3};

    private View startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide_view);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        startButton = findViewById(R.id.btn_guide_start);
        // The activity itself handles the click in onClick below.
        startButton.setOnClickListener(this);
        ViewPager pager = (ViewPager) findViewById(R.id.vp_guide);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough to match a view to its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(GuideViewActivity.this);
                // FIT_XY stretches each image to the page size and ignores its aspect ratio.
                page.setScaleType(ImageView.ScaleType.FIT_XY);
                page.setImageResource(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view returned by instantiateItem is the key passed back here, so it can be
                // removed directly.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The way on appears with the last page.
                startButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_guide_start) {
            startActivity(new Intent(this, DoctorHomeActivity.class));
            // finish removes the guide from the back stack, so Back on the home screen does not
            // return here.
            finish();
        }
    }
}
