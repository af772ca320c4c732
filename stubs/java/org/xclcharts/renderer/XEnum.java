// Stand-in for XCL-Charts' XEnum, which holds the chart enums; here only DotStyle, the point style.
package org.xclcharts.renderer;

public class XEnum {

    public enum DotStyle {
        DOT
    }
}
