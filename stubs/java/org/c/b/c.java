// Stand-in for the line-chart library's value-label formatter: the text drawn beside a point.
package org.c.b;

public interface c {

    String a(Double value);
}
