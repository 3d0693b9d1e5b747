package com.alririx.wey.CCkit.cckit;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The link to the dash cam: one request queue for its commands, the downloads from it, and the app
 * around them. VLCApplication calls init at start.
 */
public class CCKit {
    private static CCKit instance;

    /**
     * Every request made here carries this sign, so cancelBySign drops the pending commands.
     */
    private final Object sign = new Object();
    private final Device device = new Device();
    private Thread download;
    private Application app;
    private RequestQueue queue;
    private OkHttpClient okHttpClient;
    /**
     * False while the app leaves the dash cam's Wi-Fi on purpose (the firmware upgrade), so losing
     * the Wi-Fi then does not end the connection.
     */
    private boolean connect = true;

    public static synchronized CCKit getInstance() {
        if (instance == null) {
            instance = new CCKit();
        }
        return instance;
    }

    public void init(Application application) {
        if (queue != null) {
            queue.stop();
        }
        app = application;
        queue = NoHttp.newRequestQueue();
        connect = true;
        CCKitUnit.init();
    }

    public Request<String> createRequest(String url) {
        return createRequest(url, RequestMethod.GET);
    }

    public Request<String> createRequest(String url, RequestMethod method) {
        Request<String> request = NoHttp.createStringRequest(url, method);
        request.setCancelSign(sign);
        return request;
    }

    public <T> void addRequest(int what, Request<T> request, OnResponseListener<T> listener) {
        queue.add(what, request, listener);
    }

    public void cancelBySign() {
        queue.cancelBySign(sign);
    }

    /**
     * The running download thread registers here (one runs at a time) so that stopDownload can end
     * it; it stops at its next block once interrupted.
     */
    public synchronized void setDownload(Thread thread) {
        download = thread;
    }

    public synchronized void stopDownload() {
        if (download != null) {
            download.interrupt();
            download = null;
        }
    }

    public Device getDevice() {
        return device;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    /**
     * The phone has left the dash cam: its pending commands and downloads end.
     */
    public void connectionAbort() {
        if (connect) {
            cancelBySign();
            stopDownload();
        }
    }

    public void quitApp() {
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            task.finishAndRemoveTask();
        }
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            // The firmware upload is large, so writes may take long.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * The connected dash cam's state as the app last set it.
     */
    public static class Device {
        private int statusMode;

        public void setStatusMode(int statusMode) {
            this.statusMode = statusMode;
        }
    }
}
