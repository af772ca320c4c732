// Stand-in for XCL-Charts' PlotGrid, the plot grid.
package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

public class PlotGrid {

    boolean horizontalLines;
    final Paint paint = new Paint();

    public PlotGrid() {
        paint.setColor(Color.LTGRAY);
    }

    /** Shows horizontal grid lines at the value axis labels. */
    public void showHorizontalLines() {
        horizontalLines = true;
    }

    public boolean isShowHorizontalLines() {
        return horizontalLines;
    }

    public Paint getHorizontalLinePaint() {
        return paint;
    }
}
