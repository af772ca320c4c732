// Stand-in for XCL-Charts' IFormatterTextCallBack, the axis-label formatter: the text drawn for an axis value.
package org.xclcharts.common;

public interface IFormatterTextCallBack {

    String textFormatter(String value);
}
