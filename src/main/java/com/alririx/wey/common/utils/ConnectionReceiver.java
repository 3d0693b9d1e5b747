package com.alririx.wey.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each connectivity or Wi-Fi state broadcast it is registered for to its callback.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    private NetworkChangeCallback callback;

    public void setCallback(NetworkChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.networkChangeReceiver(context, intent);
        }
    }

    public interface NetworkChangeCallback {
        void networkChangeReceiver(Context context, Intent intent);
    }
}
