// Stand-in for XCL-Charts' DyLine, the touch cross-hair: two lines through the touched point of the plot.
package org.xclcharts.renderer.info;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class DyLine {

    private final RectF plot = new RectF();
    private final Paint paint = new Paint();
    private boolean shown;
    private float x;
    private float y;
    private boolean changed;

    public DyLine() {
        paint.setColor(Color.rgb(0xe5, 0x39, 0x35));
    }

    /** Takes a touch: inside the plot it moves the cross-hair there, outside it hides it. */
    public void setCurrentXY(float x, float y) {
        boolean inside = plot.contains(x, y);
        changed = inside || shown;
        shown = inside;
        this.x = x;
        this.y = y;
    }

    /** Whether the last touch changed what is drawn. */
    public boolean isInvalidate() {
        return changed;
    }

    public void draw(Canvas canvas, RectF plot) {
        this.plot.set(plot);
        if (shown) {
            canvas.drawLine(plot.left, y, plot.right, y, paint);
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        }
    }
}
