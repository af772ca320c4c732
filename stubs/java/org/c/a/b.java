// Stand-in for the line-chart library's line chart: categories along the bottom, a value axis on the
// left, and one line of labelled points per series, with a legend and a touch cross-hair.
package org.c.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.c.d.d_2;
import org.c.d.e.i;

import java.util.ArrayList;
import java.util.List;

public class b extends d_2 {

    private List<String> categories = new ArrayList<String>();
    private volatile List<c> series = new ArrayList<c>();
    private final org.c.d.b.b dataAxis = new org.c.d.b.b();
    private final org.c.d.b.c categoryAxis = new org.c.d.b.c();
    private final org.c.d.b.d grid = new org.c.d.b.d();
    private final org.c.d.b.e crossHair = new org.c.d.b.e();
    private final org.c.d.b.f plotArea = new org.c.d.b.f();
    private boolean crossHairShown;
    private org.c.b.c itemFormatter;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public b() {
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(11 * density);
    }

    public void a(List<String> categories) {
        this.categories = categories;
    }

    /** The series to draw; the list may be swapped from another thread. */
    public void b(List<c> series) {
        this.series = series;
    }

    /** Custom reference lines: the app passes none, and this stand-in draws none. */
    public void c(List<a_2> lines) {
    }

    public org.c.d.b.b c() {
        return dataAxis;
    }

    public org.c.d.b.c d() {
        return categoryAxis;
    }

    public org.c.d.b.d B() {
        return grid;
    }

    public org.c.d.b.f q() {
        return plotArea;
    }

    public void a(org.c.b.c itemFormatter) {
        this.itemFormatter = itemFormatter;
    }

    /** Pan mode on or off: this stand-in never pans. */
    public void a(boolean pan) {
    }

    /** Zoom on or off: this stand-in never zooms. */
    public void b(boolean zoom) {
    }

    /** Shows the cross-hair on touch. */
    public void P() {
        crossHairShown = true;
    }

    public boolean Q() {
        return crossHairShown;
    }

    public org.c.d.b.e R() {
        return crossHair;
    }

    @Override
    protected void drawPlot(Canvas canvas, RectF plot) {
        dataAxis.draw(canvas, plot, grid);
        categoryAxis.draw(canvas, plot, categories);
        List<c> shown = series;
        float legendRight = plot.right;
        for (c line : shown) {
            int count = Math.max(categories.size(), line.values.size());
            linePaint.setColor(line.color);
            textPaint.setColor(line.color);
            Path path = new Path();
            for (int k = 0; k < line.values.size(); k++) {
                Double value = line.values.get(k);
                float x = categoryAxis.x(k, count, plot);
                float y = dataAxis.y(value, plot);
                if (k == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                if (line.dotStyle == i.DOT) {
                    canvas.drawCircle(x, y, 3 * density, linePaint);
                }
                String label = itemFormatter != null ? itemFormatter.a(value) : String.valueOf(value);
                textPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, x, y - 6 * density, textPaint);
            }
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, linePaint);
            linePaint.setStyle(Paint.Style.FILL);
            // Legend, right to left above the plot: a colour box and the series title.
            float legendY = plot.top - 8 * density;
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(line.title, legendRight, legendY, textPaint);
            legendRight -= textPaint.measureText(line.title) + 4 * density;
            float box = textPaint.getTextSize() * 0.8f;
            canvas.drawRect(legendRight - box, legendY - box, legendRight, legendY, linePaint);
            legendRight -= box + 12 * density;
        }
        crossHair.draw(canvas, plot);
    }
}
