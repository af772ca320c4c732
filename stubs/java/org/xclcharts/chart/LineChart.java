// Stand-in for XCL-Charts' LineChart, the line chart: categories along the bottom, a value axis on the
// left, and one line of labelled points per series, with a legend and a touch cross-hair.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.info.DyLine;
import org.xclcharts.renderer.plot.PlotGrid;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends XChart {

    private List<String> categories = new ArrayList<String>();
    private volatile List<LineData> series = new ArrayList<LineData>();
    private final DataAxis dataAxis = new DataAxis();
    private final CategoryAxis categoryAxis = new CategoryAxis();
    private final PlotGrid grid = new PlotGrid();
    private final DyLine crossHair = new DyLine();
    private final ClipExt clipExt = new ClipExt();
    private boolean crossHairShown;
    private IFormatterDoubleCallBack itemFormatter;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart() {
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(11 * density);
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    /** The series to draw; the list may be swapped from another thread. */
    public void setDataSource(List<LineData> series) {
        this.series = series;
    }

    /** Custom reference lines: the app passes none, and this stand-in draws none. */
    public void setCustomLines(List<CustomLineData> lines) {
    }

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public PlotGrid getPlotGrid() {
        return grid;
    }

    public ClipExt getClipExt() {
        return clipExt;
    }

    public void setItemLabelFormatter(IFormatterDoubleCallBack itemFormatter) {
        this.itemFormatter = itemFormatter;
    }

    /**
     * Whether a line meets the axis where a value equals the axis minimum: this stand-in always draws
     * the whole line.
     */
    public void setLineAxisIntersectVisible(boolean visible) {
    }

    /** Whether axes close the plot on all four sides: this stand-in draws only the left and bottom ones. */
    public void setAxesClosed(boolean closed) {
    }

    /** Shows the cross-hair on touch. */
    public void showDyLine() {
        crossHairShown = true;
    }

    public boolean getDyLineVisible() {
        return crossHairShown;
    }

    public DyLine getDyLine() {
        return crossHair;
    }

    @Override
    protected void drawPlot(Canvas canvas, RectF plot) {
        dataAxis.draw(canvas, plot, grid);
        categoryAxis.draw(canvas, plot, categories);
        List<LineData> shown = series;
        float legendRight = plot.right;
        for (LineData line : shown) {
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
                if (line.dotStyle == XEnum.DotStyle.DOT) {
                    canvas.drawCircle(x, y, 3 * density, linePaint);
                }
                String label = itemFormatter != null ? itemFormatter.doubleFormatter(value) : String.valueOf(value);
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

    /** The plot's clip extension; XCL-Charts declares it in AxesChart, an ancestor of LineChart. */
    public static class ClipExt {

        /** How far right of the plot drawing may reach: this stand-in clips nothing, so the value is unused. */
        public void setExtRight(float extRight) {
        }
    }
}
