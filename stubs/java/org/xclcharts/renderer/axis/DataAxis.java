// Stand-in for XCL-Charts' DataAxis, the value (vertical) axis: range, steps, labels and tick marks.
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.plot.PlotGrid;

public class DataAxis extends Axis {

    private double min;
    private double max = 100;
    private double step = 10;
    private double labelGap = 1;
    private IFormatterTextCallBack formatter;

    public DataAxis() {
        labelPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setAxisMin(double min) {
        this.min = min;
    }

    public void setAxisMax(double max) {
        this.max = max;
    }

    /** The value between two ticks. */
    public void setAxisSteps(double step) {
        this.step = step;
    }

    /** How many ticks apart the labels are. */
    public void setDetailModeSteps(double labelGap) {
        this.labelGap = labelGap;
    }

    public void setLabelFormatter(IFormatterTextCallBack formatter) {
        this.formatter = formatter;
    }

    public void show() {
        // Shows the axis: it always shows in this stand-in.
    }

    public void i() {
        tickMarks = false;
    }

    public float y(double value, RectF plot) {
        return (float) (plot.bottom - (value - min) / (max - min) * plot.height());
    }

    /** Draws the axis line, ticks and labels, and grid lines at the labels when the grid shows them. */
    public void draw(Canvas canvas, RectF plot, PlotGrid grid) {
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, axisPaint);
        int ticks = (int) Math.round((max - min) / step);
        int gap = Math.max(1, (int) Math.round(labelGap));
        for (int k = 0; k <= ticks; k++) {
            double value = min + k * step;
            float y = y(value, plot);
            if (tickMarks) {
                canvas.drawLine(plot.left - 4 * density, y, plot.left, y, tickPaint);
            }
            if (k % gap == 0) {
                String label = String.valueOf(value);
                if (formatter != null) {
                    label = formatter.textFormatter(label);
                }
                canvas.drawText(label, plot.left - 6 * density, y + labelPaint.getTextSize() / 3, labelPaint);
                if (k > 0 && grid.isShowHorizontalLines()) {
                    canvas.drawLine(plot.left, y, plot.right, y, grid.getHorizontalLinePaint());
                }
            }
        }
    }
}
