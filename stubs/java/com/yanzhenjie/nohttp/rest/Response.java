// Stand-in for NoHttp's Response (com.yanzhenjie.nohttp.rest), written for this app: the outcome of one request.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public interface Response<T> {

    /** The parsed body of a 2xx reply; null when the request failed. */
    T get();

    Headers getHeaders();

    /** Milliseconds spent on the network for this request. */
    long getNetworkMillis();

    /** Why the request failed; null when it succeeded. */
    Exception getException();

    /** Always false: replies are never cached. */
    boolean isFromCache();

    Request<T> request();
}
