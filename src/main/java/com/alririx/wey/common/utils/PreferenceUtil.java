/*
 * Static wrapper over the private "config" SharedPreferences file. init must run before any getter
 * or setter, or preferences is still null and every call throws NullPointerException.
 */
package com.alririx.wey.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. VLCApplication calls init at start.
 */
public class PreferenceUtil {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void commitString(String key, String value) {
        // commit writes to disk synchronously on the calling thread before returning.
        preferences.edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void commitBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
