// Stand-in for the line-chart library's series: a title, one value per category and a colour.
package org.c.a;

import org.c.d.e.i;

import java.util.List;

public class c {

    final String title;
    final List<Double> values;
    final int color;
    i dotStyle;

    public c(String title, List<Double> values, int color) {
        this.title = title;
        this.values = values;
        this.color = color;
    }

    public void a(i dotStyle) {
        this.dotStyle = dotStyle;
    }
}
