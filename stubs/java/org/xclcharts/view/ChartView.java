// Stand-in for XCL-Charts' ChartView, the chart view: a View that draws its charts in onDraw.
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.renderer.XChart;

import java.util.List;

public abstract class ChartView extends View {

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The charts this view shows. */
    public abstract List<XChart> bindChart();

    public List<XChart> getCharts() {
        return bindChart();
    }

    public void drawChart(Canvas canvas) {
        List<XChart> charts = getCharts();
        if (charts != null) {
            for (XChart chart : charts) {
                chart.render(canvas);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }
}
