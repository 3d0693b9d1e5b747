/*
 * Handler that holds its Activity only weakly, so queued messages don't keep the Activity in
 * memory; subclasses override the two-argument handleMessage.
 */
package com.alririx.wey.CCkit.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MyHandler<T extends Activity> extends Handler {
    private final WeakReference<T> weakReference;

    public MyHandler(T t) {
        weakReference = new WeakReference<>(t);
    }

    @Override
    public final void handleMessage(Message msg) {
        T t = weakReference.get();
        if (null != t) {
            handleMessage(t, msg);
        }
    }

    protected void handleMessage(T t, Message msg) {

    }


    interface HandleCallback<T extends Activity> {
        public void handleMessage(T t, Message msg);
    }

}
