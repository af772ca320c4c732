/*
 * Draws an image view with its four corners rounded: the view is painted into an offscreen bitmap,
 * each corner is erased outside a quarter ellipse, and the result is copied to the real canvas.
 * initAttributes reads the two radii and builds the erasing paint once. draw calls super.draw on
 * the bitmap first and then the four corner helpers, each of which closes a path from the view
 * corner along two edges and back along an arc.
 */
package com.rendaro.netdoctor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rendaro.netdoctor.R;

@SuppressLint("DrawAllocation")
public class RoundImageView extends ImageView {

    private int radiusX = 5; // 四个圆角的x半径
    private int radiusY = 5; // 四个圆角的y半径
    private Paint paint;
    private Paint bitmapPaint;

    public RoundImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @SuppressWarnings("deprecation")
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            // Attribute indices 0 and 1 of the RoundImageView styleable give the x and y radii in
            // pixels, with 5 px when an attribute is absent.
            radiusX = a.getDimensionPixelSize(0, radiusX);
            radiusY = a.getDimensionPixelSize(1, radiusY);
            a.recycle();
        }
        else {
            float density = context.getResources().getDisplayMetrics().density;
            // Without attributes, the default of 5 is scaled to pixels and truncated to an int by
            // the compound assignment: density 2.75 gives 13.
            radiusX *= density;
            radiusY *= density;
        }
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        // DST_OUT keeps destination pixels only where the source is transparent, so the opaque
        // paths clear the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // draws normally.
        if (getWidth() <= 0 || getHeight() <= 0) {
            super.draw(canvas);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmap);
        // The background goes into the bitmap too, so the corner cuts remove it as well.
        super.draw(cv); // 先画ImageView
        drawTopLeftCorner(cv);
        drawTopRightCorner(cv);
        drawBottomLeftCorner(cv);
        drawBottomRightCorner(cv);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        bitmap.recycle();
    }

    /**
     * 描述：左上角的圆角
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, radiusY);
        path.lineTo(0, 0);
        path.lineTo(radiusX, 0);
        // On the oval of width 2·radiusX, the arc starts at its top point (radiusX, 0) and sweeps
        // 90 degrees counterclockwise to (0, radiusY), so the closed area is the corner outside
        // the curve.
        path.arcTo(new RectF(0, 0, radiusX * 2, radiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 描述：左下角的圆角
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - radiusY);
        path.lineTo(0, getHeight());
        path.lineTo(radiusX, getHeight());
        path.arcTo(new RectF(0, getHeight() - radiusY * 2, radiusX * 2 + 0,
                getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 描述：右下角的圆角.
     */
    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - radiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - radiusY);
        path.arcTo(new RectF(getWidth() - radiusX * 2,
                getHeight() - radiusY * 2, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 描述：右上角的圆角
     */
    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), radiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - radiusX, 0);
        path.arcTo(new RectF(getWidth() - radiusX * 2, 0, getWidth(), radiusY * 2 + 0), -90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }
}
