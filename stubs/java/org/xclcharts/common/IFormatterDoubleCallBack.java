// Stand-in for XCL-Charts' IFormatterDoubleCallBack, the value-label formatter: the text drawn beside a point.
package org.xclcharts.common;

public interface IFormatterDoubleCallBack {

    String doubleFormatter(Double value);
}
