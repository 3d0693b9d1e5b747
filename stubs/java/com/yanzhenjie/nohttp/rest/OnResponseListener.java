// Stand-in for NoHttp's OnResponseListener (com.yanzhenjie.nohttp.rest), written for this app: main-thread callbacks of a queued request.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
