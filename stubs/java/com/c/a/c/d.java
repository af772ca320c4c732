// Stand-in for the HTTP client's ResponseInfo (xUtils 2 style): field a is the result, the body
// text of a request or the file of a download.
package com.c.a.c;

public class d<T> {

    public final T a;

    public d(T result) {
        this.a = result;
    }
}
