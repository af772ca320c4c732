/*
 * Shows a swipeable full-screen gallery of images given as a list of network URLs or local file
 * paths. start() packs the list and a starting index into an Intent, and setupPager reads them
 * back, clamps the index, fills imagePaths and attaches ImagePagerAdapter. The adapter builds one
 * zoomable PhotoView per page as the pager asks for it, and tapping a photo closes the activity.
 * The title follows the selected page, and the pager's lock flag survives recreation through the
 * saved-state Bundle.
 */
package com.rendaro.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.util.BitmapUtils;
import com.rendaro.netdoctor.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.sample.HackyViewPager;

public class GalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = GalleryActivity.class.getSimpleName();
    private ViewPager pager;
    /**
     * Filled once from the launch Intent in setupPager; the adapter count and the title both read
     * its size, so it must be filled before the adapter is set.
     */
    private final List<String> imagePaths = new ArrayList<>();

    /**
     * photo tap listener
     */
    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

    /**
     * Opens the gallery only when the list is non-empty and is an ArrayList, because
     * putStringArrayListExtra accepts only that type; otherwise it logs a warning and returns. The
     * position is passed on unchecked here and clamped later in setupPager.
     */
    public static void start(Activity activity, List<String> imagePathList, int position) {
        if (activity == null) {
            return;
        }

        if (imagePathList == null || imagePathList.isEmpty()) {
            Logger.logWarningWithTag(TAG, "startActivity() param \"imagePathList\""
                    + " is null or empty.");
            return;
        }

        if (!(imagePathList instanceof ArrayList)) {
            Logger.logWarningWithTag(TAG, "startActivity() param \"imagePathList\""
                    + " is not ArrayList.");
            return;
        }

        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putStringArrayListExtra("imagePathList", (ArrayList<String>) imagePathList);
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_gallery);
        super.onCreate(savedInstanceState);
        pager = (HackyViewPager) findViewById(R.id.viewPager);
        // Restores the flag written by onSaveInstanceState under the same "isLocked" key; on a
        // fresh start the pager keeps its default lock state.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            ((HackyViewPager) pager).setLocked(isLocked);
        }
        setupPager();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        // Any tap on a photo finishes the activity. The adapter attaches this field to each page
        // when the page is created, so a page built while the field is still null gets no tap
        // handler.
        photoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View v, float x, float y) {
                GalleryActivity.this.finish();
            }
        };
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself as the key object, so it can be removed
            // directly; isViewFromObject relies on the same identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Chooses how to load by the path's form: a string starting with "http" (which includes
         * "https") is loaded over the network with R.drawable.ico_ykz passed for both drawable
         * arguments, an existing local file is decoded to a Bitmap, and an empty or missing path
         * leaves the page blank. Every page, blank or not, is added full size to the container and
         * gets the tap listener.
         */
        public View createPageView(ViewGroup parent, int position) {
            PhotoView imageView = new PhotoView(parent.getContext());
            imageView.setPadding(10, 10, 10, 10);
            String imagePath = imagePaths.get(position);
            if (!TextUtils.isEmpty(imagePath)) {
                if (imagePath.startsWith("http")) {
                    // 1. imagePath is network path
                    BaseRequest realrequest = new BaseRequest();
                    realrequest.loadImageInto(MyApplication.getAppContext(), imagePath, imageView, R.drawable.ico_ykz, R.drawable.ico_ykz);
                } else if (new File(imagePath).exists()) {
                    // 2. imagePath is local path
                    Bitmap bitmap = BitmapUtils.decodeBitmap(MyApplication.getAppContext(), imagePath);
                    imageView.setImageBitmap(bitmap);
                }
            }
            imageView.setOnPhotoTapListener(photoTapListener);
            parent.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }
    }

    /**
     * Shows a one-based index over the total, so position 0 of 4 images gives "(1/4)" after the
     * fixed prefix.
     */
    private void showPageTitle(int position) {
        String title = String.format(Locale.getDefault(),
                "图片浏览(%d/%d)",
                position + 1,
                imagePaths.size());
        showTitle(title);
    }

    private void setupPager() {
        imagePaths.addAll(getIntent().getStringArrayListExtra("imagePathList"));
        int position = getIntent().getIntExtra("position", 0);
        // Out-of-range start indexes fall back to the first image: with 3 paths, a position of 5
        // or -1 becomes 0.
        if (position < 0 || position > imagePaths.size() - 1) {
            position = 0;
        }
        // The page-change listener is added only after setCurrentItem, so the first page's title
        // is set here directly rather than through onPageSelected.
        showPageTitle(position);
        pager.setAdapter(new ImagePagerAdapter());
        pager.setCurrentItem(position);
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing.
    }

    @Override
    public void onPageSelected(int position) {
        showPageTitle(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing.
    }

    /**
     * lock entry.
     */
    private boolean hasLockablePager() {
        return pager != null && pager instanceof HackyViewPager;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the lock flag only when the pager is a HackyViewPager; onCreate reads it back with
        // false as the default.
        if (hasLockablePager()) {
            outState.putBoolean("isLocked", ((HackyViewPager) pager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

}
