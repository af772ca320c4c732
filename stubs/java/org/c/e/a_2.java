// Stand-in for the line-chart library's chart view: a View that draws its charts in onDraw.
package org.c.e;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.c.d.d_2;

import java.util.List;

public abstract class a_2 extends View {

    public a_2(Context context) {
        super(context);
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The charts this view shows. */
    public abstract List<d_2> a();

    public List<d_2> getCharts() {
        return a();
    }

    public void drawChart(Canvas canvas) {
        List<d_2> charts = getCharts();
        if (charts != null) {
            for (d_2 chart : charts) {
                chart.t(canvas);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }
}
