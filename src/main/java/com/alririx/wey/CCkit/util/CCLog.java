package com.alririx.wey.CCkit.util;

import android.util.Log;

/**
 * The app's log, under the tag "CCKit" unless a tag is given.
 */
public class CCLog {
    private static final String TAG = "CCKit";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
