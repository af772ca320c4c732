// Stand-in for the line-chart library's axis base: the paints of its line, tick marks and labels.
package org.c.d.b;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;

public class a_2 {

    protected final float density = Resources.getSystem().getDisplayMetrics().density;
    protected final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean tickMarks = true;

    public a_2() {
        axisPaint.setColor(Color.GRAY);
        tickPaint.setColor(Color.GRAY);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(11 * density);
    }

    /** The axis line's paint. */
    public Paint d() {
        return axisPaint;
    }

    /** The tick marks' paint. */
    public Paint e() {
        return tickPaint;
    }
}
