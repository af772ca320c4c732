// Stand-in for the line-chart library's plot area.
package org.c.d.b;

public class f {

    /** Extra width to pan over: this stand-in neither pans nor zooms, so the plot keeps the view's width. */
    public void a(float extraWidth) {
    }
}
