/*
 * ImageView that can paint an overlay drawable stretched over the whole image. The overlay starts
 * as a shared default bitmap, and setInfoDrawable replaces or clears it. setState switches drawing
 * between image only (0) and image plus overlay (1), and both setters request a redraw.
 */
package com.rendaro.netdoctor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BitmapCache;

/**
 * 简要说明：有信息提示的ImageView
 */
public class InfoImageView extends ImageView {

    private int state = 0;        // 状态：0=一般（只显示图片），1=在图片上绘制提示图
    private Drawable infoDrawable;

    /**
     * Static, so all instances share one drawable built on the first construction; later instances
     * reuse it.
     */
    private static Drawable defaultDrawable;

    public InfoImageView(Context context) {
        super(context);
        initDrawables();
    }

    public InfoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public InfoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    private void initDrawables() {
        if (defaultDrawable == null) {
            Bitmap bitmap = BitmapCache.getInstance().getBitmap(R.drawable.global_no_picture, 0, 0);
            defaultDrawable = new BitmapDrawable(bitmap);
        }
        infoDrawable = defaultDrawable;
    }

    public void setInfoDrawable(int infoDrawableResId) {
        // Ids of 0 or below clear the overlay, so nothing is drawn even in state 1.
        if (infoDrawableResId > 0) {
            Bitmap bitmap = BitmapCache.getInstance().getBitmap(infoDrawableResId, 0, 0);
            infoDrawable = new BitmapDrawable(bitmap);
        } else {
            infoDrawable = null;
        }
        // postInvalidate may be called from threads other than the UI thread.
        postInvalidate();
    }

    public void setState(int state) {
        this.state = state;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == 1 && infoDrawable != null) {
            // Bounds are set on every draw because the default drawable is shared by views of
            // different sizes.
            infoDrawable.setBounds(0, 0, getWidth(), getHeight());
            infoDrawable.draw(canvas);
        }
    }
}
