// Stand-in for XCL-Charts' XChart, the chart base: its size, padding and title, drawn on a Canvas.
package org.xclcharts.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public abstract class XChart {

    protected final float density = Resources.getSystem().getDisplayMetrics().density;
    protected int width;
    protected int height;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private String title;
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XChart() {
        titlePaint.setColor(Color.DKGRAY);
        titlePaint.setTextSize(14 * density);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The view's size in pixels. */
    public void setChartRange(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Room between the view's edges and the plot area. */
    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Draws the title in the top padding and the plot inside the padding. */
    public void render(Canvas canvas) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (title != null) {
            canvas.drawText(title, width / 2f, titlePaint.getTextSize() * 1.5f, titlePaint);
        }
        drawPlot(canvas, new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom));
    }

    protected abstract void drawPlot(Canvas canvas, RectF plot);
}
