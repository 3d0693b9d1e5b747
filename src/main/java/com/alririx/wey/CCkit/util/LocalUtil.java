package com.alririx.wey.CCkit.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Files in the app's own storage.
 */
public class LocalUtil {

    /**
     * The absolute path of fileName in the app's files folder; an empty file is created there when
     * there is none.
     */
    public static String createFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        try {
            if (!file.exists() && !file.createNewFile()) {
                CCLog.e("createFile: cannot create " + file);
            }
        } catch (IOException e) {
            CCLog.e("createFile: " + e.getMessage());
        }
        return file.getAbsolutePath();
    }
}
