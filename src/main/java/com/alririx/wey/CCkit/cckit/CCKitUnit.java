package com.alririx.wey.CCkit.cckit;

import com.alririx.wey.common.utils.BitmapUtils;

/**
 * The phone's folders for the files downloaded from the dash cam, the same ones the file manager
 * lists. VLCApplication sets them at start, once the storage is known.
 */
public class CCKitUnit {
    public static String VIDEO_DIR;
    public static String PHOTO_DIR;

    static void init() {
        VIDEO_DIR = BitmapUtils.getSDPath() + "/DVRvideo";
        PHOTO_DIR = BitmapUtils.getSDPath() + "/DVRphoto";
    }
}
