/*
 * Draws one filled arc whose start angle, sweep and color are read once from layout attributes in
 * the constructor. On each draw, the arc's bounding oval spans the view's full width and twice its
 * height, so only the oval's upper half can fall inside the view.
 */
package com.rendaro.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.rendaro.netdoctor.R;

public class ArcView extends View {
	private static final String TAG = ArcView.class.getSimpleName();
	private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    private int color = -1;
    private int startAngle = 0;
    private int sweepAngle = 0;

    public ArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.arcview);
        startAngle = a.getInt(0, 0);
        sweepAngle = a.getInt(1, 0);
        color = a.getColor(2, -1);
        a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With startAngle 180 and sweep 180 on a 100x50 view, the oval is 100x100, and its drawn
		// top half fills the view exactly.
		rect.set(0, 0, getWidth(), getHeight() * 2);
        paint.setAntiAlias(true); //设置画笔的锯齿效果。 true是去除
        paint.setStyle(Paint.Style.FILL); //设置实心
        paint.setColor(color);
        canvas.drawArc(rect, startAngle, sweepAngle, false, paint);
	}
}
