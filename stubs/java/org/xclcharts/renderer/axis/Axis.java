// Stand-in for XCL-Charts' Axis, the axis base: the paints of its line, tick marks and labels.
package org.xclcharts.renderer.axis;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

public class Axis {

    protected final float density = Resources.getSystem().getDisplayMetrics().density;
    protected final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean tickMarks = true;

    public Axis() {
        axisPaint.setColor(Color.GRAY);
        tickPaint.setColor(Color.GRAY);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(11 * density);
    }

    /** The axis line's paint. */
    public Paint getAxisPaint() {
        return axisPaint;
    }

    /** The tick marks' paint. */
    public Paint getTickMarksPaint() {
        return tickPaint;
    }
}
