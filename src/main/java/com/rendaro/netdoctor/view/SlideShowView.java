/*
 * Shows carousel photos in a ViewPager with one indicator dot per photo, advancing a page every
 * four seconds and opening a web page activity when a valid photo is tapped. setData stops any
 * running timer, rebuilds the dots and adapter, then starts a single-thread scheduler whose task
 * posts to the handler, which moves to the next index. The page-change listener recolours the
 * dots. currentIndex is shared by the handler and the listener, so the timer and manual swipes
 * continue from the same page. The timer is shut down on detach and recreated on reattach.
 */
package com.rendaro.netdoctor.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.SlideShowWebViewActivity;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.CarouselPhoto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlideShowView extends FrameLayout {
    private Context context;

    /**
     * One dot per loaded photo, in page order; its size is the count the handler wraps on, so it
     * must be rebuilt together with the adapter.
     */
    private List<View> dots; // 图片标题正文的那些点

    private int currentIndex = 0; // 当前图片的索引号

    /**
     * Replaced on each start because a shut-down executor cannot be restarted; a null or shut-down
     * value tells onAttachedToWindow whether to make a new one.
     */
    private ScheduledExecutorService scheduler;

    // handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the looper of the thread that built the view, not on the scheduler thread.
            // The index wraps on the number of photos: with 3 photos, 2 becomes 0.
            currentIndex = (currentIndex + 1) % dots.size();// 更新索引
            // setCurrentItem fires onPageSelected, which stores the index again and marks the
            // matching dot.
            viewPager.setCurrentItem(currentIndex);// 切换当前显示的图片
        }
    };

    private ViewPager viewPager;// 用来放置图片的ViewPager

    private LinearLayout dotLayout;// 装圆点的viewgroup

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // With attachToRoot set to true, the layout is added as a child of this frame, so the
        // findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);

        dotLayout = (LinearLayout) this.findViewById(R.id.dotLayout);

        dots = new ArrayList<View>();

        // 实例化ViewPager
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);

        viewPager.setFocusable(true);// 设置可获取焦点
    }

    /**
     * 设置viewpager的大小
     */
    public void setViewPagerSize(int width, int height) {
        ViewGroup.LayoutParams viewParams = viewPager.getLayoutParams();

        viewParams.width = width;
        viewParams.height = height;
        viewPager.setLayoutParams(viewParams);

    }

    /**
     * The old timer is stopped first so its periodic runs end before a new scheduler starts; the
     * timer starts again even for a null or empty list, and in that case the old pages stay.
     */
    public void setData(List<CarouselPhoto> list) {
        stopAutoScroll();
        loadPhotos(context, list);
        startAutoScroll();
    }

    private void loadPhotos(Context context, List<CarouselPhoto> photos) {
        // A null or empty list leaves the previous dots, adapter and listener untouched.
        if (photos == null || photos.size() == 0) {
            return;
        }

        // 加载新的
        dotLayout.removeAllViews();
        dots.clear();
        for (int i = 0; i < photos.size(); i++) {
            // 创建点
            ImageView dotView = new ImageView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels. The first dot starts as the current one; onPageSelected updates them.
            dotView.setBackgroundResource(i == 0 ? R.drawable.banner_s : R.drawable.banner);
            layoutParams.leftMargin = 4;
            layoutParams.rightMargin = 4;

            dotLayout.addView(dotView, layoutParams);
            dots.add(dotView);
        }
        // 设置适配器
        viewPager.setAdapter(new ImagePagerAdapter(photos));
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 描述：图片轮播任务.
     */
    private class AutoScrollTask implements Runnable {
        @Override
        public void run() {
            // Posts only when the ViewPager already holds page views, which it does not before an
            // adapter has filled it.
            synchronized (viewPager) {
                if (viewPager.getChildCount() > 0) {

                    // The task runs on the executor's thread and only posts a message, so the page
                    // change happens on the handler's thread.
                    handler.obtainMessage().sendToTarget();// 通过Handler切换图片
                }
            }
        }
    }

    /**
     * 开始图片轮播.
     */
    private void startAutoScroll() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // 延迟1秒后，每四秒钟切换一次图片显示
        scheduler.scheduleAtFixedRate(new AutoScrollTask(), 1, 4, TimeUnit.SECONDS);
    }

    /**
     * 描述：停止图片轮播.
     */
    private void stopAutoScroll() {
        // shutdown lets a task already running finish but cancels later periodic runs; the checks
        // skip an executor that is already stopped.
        if (scheduler != null && !scheduler.isShutdown() && !scheduler.isTerminated()) {
            scheduler.shutdown();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only a timer that setData started and a detach stopped; before the first
        // setData the scheduler is null and nothing runs.
        if (scheduler != null && scheduler.isShutdown()) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    /**
     * 描述：图片适配器.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private List<CarouselPhoto> photos;

        ImagePagerAdapter(List<CarouselPhoto> photos) {
            this.photos = photos;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }


        @Override
        public Object instantiateItem(View container, final int position) {

            if (position > photos.size() - 1 || photos.size() < position + 1) {
                return null;
            }

            ImageView imageView = null;
            imageView = new ImageView(context);

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The placeholder shows until loadImageInto sets the loaded picture; default_lunbo is
            // also passed as its two other drawable arguments.
            imageView.setImageResource(R.drawable.default_lunbo);

            final CarouselPhoto photo = photos.get(position);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on photos that fail isValid do nothing; otherwise the photo's name,
                    // link and share text go to SlideShowWebViewActivity as extras.
                    if (CarouselPhoto.isValid(photo)) {
                        Intent i = new Intent(context, SlideShowWebViewActivity.class);
                        i.putExtra("from", 2005);
                        i.putExtra("title", photo.getName());
                        i.putExtra("url", photo.getHttp_url());
                        i.putExtra("content", photo.getShareContent());
                        context.startActivity(i);
                    }
                }
            });
            new BaseRequest().loadImageInto(MyApplication.getAppContext(), photo.getImg_url(), imageView,
                    R.drawable.default_lunbo, R.drawable.default_lunbo);
            // 滑动的图片
            ((ViewPager) container).addView(imageView);

            return imageView;
        }


        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the key object, so the match is by
            // identity.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable parcelable, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, and restoreState ignores what it receives, so pages are rebuilt
            // from the list.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * 描述：页面切换监听.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Set to true on the settling state and to false when a drag starts; it changes only in
         * onPageScrollStateChanged.
         */
        boolean isDragging = false; // 标记是否人工滑动图片

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case 0:// viewPager没有滚动
                    // On idle with the flag false, the last page jumps to the first and the first
                    // to the last: with 3 photos, idle on page 2 goes to page 0. Because settling
                    // sets the flag, this jump happens only when idle follows a drag start with no
                    // settling in between.
                    if (viewPager.getCurrentItem() == (viewPager.getAdapter().getCount() - 1) && !isDragging) {
                        viewPager.setCurrentItem(0);
                    }
                    else if (viewPager.getCurrentItem() == 0 && !isDragging) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
                case 1:// 开始拖动
                    isDragging = false;
                    break;
                case 2:
                    // 滑动后正在归位
                    isDragging = true;
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Storing the selected page lets the timer continue from a page the user swiped to.
            currentIndex = pos;
            // Only the selected dot gets banner_s; every other dot is reset to banner.
            for (int i = 0; i < dots.size(); i++) {
                if (i == pos) {
                    dots.get(pos).setBackgroundResource(R.drawable.banner_s);
                }
                else {
                    dots.get(i).setBackgroundResource(R.drawable.banner);
                }
            }
        }
    }
}
