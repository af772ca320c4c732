// Stand-in for the line-chart library's point style.
package org.c.d.e;

public enum i {
    DOT
}
