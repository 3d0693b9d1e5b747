// Stand-in for xUtils 2's HttpException (com.lidroid.xutils.exception), written for this app: a failed transfer, with its HTTP status if there was one.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    public HttpException(String message) {
        this(0, message, null);
    }

    public HttpException(String message, Throwable cause) {
        this(0, message, cause);
    }

    public HttpException(int exceptionCode, String message) {
        this(exceptionCode, message, null);
    }

    private HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    /** The HTTP status code of the reply, or 0 when the failure was not an HTTP status. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
