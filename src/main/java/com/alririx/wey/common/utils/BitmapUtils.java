package com.alririx.wey.common.utils;

import android.os.Environment;

public class BitmapUtils {

    /**
     * The phone's storage root, without a trailing slash; the downloads go to DVRvideo and DVRphoto
     * below it.
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
