/*
 * Adapts the library's response listener so that subclasses must handle success and failure, while
 * the start and finish callbacks do nothing unless overridden.
 */
package com.alririx.wey.CCkit.callback;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public abstract class RequestResponseListener<T> implements OnResponseListener<T> {
    @Override
    public void onStart(int what) {

    }

    @Override
    public abstract void onSucceed(int what, Response<T> response);

    @Override
    public abstract void onFailed(int what, Response<T> response);

    @Override
    public void onFinish(int what) {

    }
}
