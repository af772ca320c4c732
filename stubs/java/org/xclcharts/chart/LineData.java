// Stand-in for XCL-Charts' LineData, a series: a title, one value per category and a colour.
package org.xclcharts.chart;

import org.xclcharts.renderer.XEnum;

import java.util.List;

public class LineData {

    final String title;
    final List<Double> values;
    final int color;
    XEnum.DotStyle dotStyle;

    public LineData(String title, List<Double> values, int color) {
        this.title = title;
        this.values = values;
        this.color = color;
    }

    public void setDotStyle(XEnum.DotStyle dotStyle) {
        this.dotStyle = dotStyle;
    }
}
