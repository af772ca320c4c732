// Stand-in for the line-chart library's plot grid.
package org.c.d.b;

import android.graphics.Color;
import android.graphics.Paint;

public class d {

    boolean horizontalLines;
    final Paint paint = new Paint();

    public d() {
        paint.setColor(Color.LTGRAY);
    }

    /** Shows horizontal grid lines at the value axis labels. */
    public void a() {
        horizontalLines = true;
    }
}
