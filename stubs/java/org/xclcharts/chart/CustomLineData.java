// Stand-in for XCL-Charts' CustomLineData, a custom reference line; the app hands the chart an empty list of them.
package org.xclcharts.chart;

public class CustomLineData {
}
