// Stand-in for NoHttp's entry point (com.yanzhenjie.nohttp), written for this app: factories for string requests and request queues.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

public final class NoHttp {

    private static final int DEFAULT_THREADS = 3;

    private NoHttp() {
    }

    public static Request<String> createStringRequest(String url) {
        return new StringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(DEFAULT_THREADS);
    }
}
