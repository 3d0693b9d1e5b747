// Stand-in for NoHttp's Headers (com.yanzhenjie.nohttp), written for this app: the status line of a reply.
package com.yanzhenjie.nohttp;

public class Headers {

    private final int responseCode;

    public Headers(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The HTTP status code, or -1 when no reply was received. */
    public int getResponseCode() {
        return responseCode;
    }
}
