// Stand-in for xUtils 2's HttpException: getExceptionCode() is the exception code, the
// HTTP status for a refused request or 0 when the request never got an answer.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}
