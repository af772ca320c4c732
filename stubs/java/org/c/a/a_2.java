// Stand-in for the line-chart library's custom reference line; the app hands the chart an empty list of them.
package org.c.a;

public class a_2 {
}
