// Stand-in for the HTTP client's HttpException (xUtils 2 style): a() is the exception code, the
// HTTP status for a refused request or 0 when the request never got an answer.
package com.c.a.b;

public class b extends Exception {

    private final int code;

    public b(int code, String message) {
        super(message);
        this.code = code;
    }

    public int a() {
        return code;
    }
}
