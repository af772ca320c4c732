// Stand-in for the line-chart library's axis-label formatter: the text drawn for an axis value.
package org.c.b;

public interface d {

    String a(String value);
}
