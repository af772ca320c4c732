// Stand-in for XCL-Charts' CategoryAxis, the category (horizontal) axis: one label per category.
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public class CategoryAxis extends Axis {

    public CategoryAxis() {
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void hideTickMarks() {
        tickMarks = false;
    }

    /** The x of the index-th of count evenly spaced categories. */
    public float x(int index, int count, RectF plot) {
        return plot.left + plot.width() * (index + 0.5f) / count;
    }

    public void draw(Canvas canvas, RectF plot, List<String> categories) {
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, axisPaint);
        for (int i = 0; i < categories.size(); i++) {
            float x = x(i, categories.size(), plot);
            if (tickMarks) {
                canvas.drawLine(x, plot.bottom, x, plot.bottom + 4 * density, tickPaint);
            }
            canvas.drawText(categories.get(i), x, plot.bottom + labelPaint.getTextSize() * 1.5f, labelPaint);
        }
    }
}
