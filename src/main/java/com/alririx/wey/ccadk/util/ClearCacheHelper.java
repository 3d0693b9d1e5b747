/*
 * Measures and empties the app's cache folders, using getCacheDirs as the single source of folders
 * for both jobs: the internal cache always, plus the external one only when storage is mounted and
 * the folder exists. getFolderSize and deleteDir both walk the tree by recursion on listFiles.
 * Clearing runs on a new thread and sends each progress value to the main looper through report,
 * so listeners only ever run on the UI thread. Progress is scaled to 0..99 over the top-level
 * entries, so 100 only comes from the final post.
 */
package com.alririx.wey.ccadk.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Measures and clears the app's cache folders, the internal one and, when mounted, the external one.
 */
public class ClearCacheHelper {

    public interface isFinishedListener {
        void onFinishProgress(int progress);
    }

    /**
     * The size of the cache folders in MB, such as "1.23MB".
     */
    public static String getTotalCache(Context context) throws Exception {
        long size = 0;
        for (File dir : getCacheDirs(context)) {
            size += getFolderSize(dir);
        }
        // Divides in floating point before formatting, so 1,290,000 bytes gives 1.2302 and prints
        // "1.23MB"; Locale.US keeps the decimal point a dot whatever the phone's language.
        return String.format(Locale.US, "%.2fMB", size / 1024.0 / 1024.0);
    }

    /**
     * Deletes what the cache folders hold on a worker thread; the listener gets the progress on the
     * UI thread, 100 last.
     */
    public static void clearAllCache(final Context context, final isFinishedListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the top-level entries are gathered, so the cache folders themselves survive
                // and the count gives progress a fixed denominator.
                List<File> files = new ArrayList<>();
                for (File dir : getCacheDirs(context)) {
                    File[] children = dir.listFiles();
                    if (children != null) {
                        files.addAll(Arrays.asList(children));
                    }
                }
                for (int i = 0; i < files.size(); i++) {
                    deleteDir(files.get(i));
                    // Integer math keeps this at 99 or below: 3 entries report 33, 66, 99, while
                    // 200 entries report 0 first. With no entries the loop is skipped and only 100
                    // is sent.
                    report(handler, listener, (i + 1) * 99 / files.size());
                }
                report(handler, listener, 100);
            }
        }).start();
    }

    /**
     * The listener must not be null; it is called later on the main thread, not on the worker
     * thread.
     */
    private static void report(Handler handler, final isFinishedListener listener, final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinishProgress(progress);
            }
        });
    }

    private static List<File> getCacheDirs(Context context) {
        List<File> dirs = new ArrayList<>();
        dirs.add(context.getCacheDir());
        // getExternalCacheDir can still return null while storage is mounted, hence the second
        // check.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context.getExternalCacheDir() != null) {
            dirs.add(context.getExternalCacheDir());
        }
        return dirs;
    }

    /**
     * listFiles gives null for a plain file or an unlistable folder, so that entry counts its own
     * length; folders sum their children.
     */
    private static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Children go first because File.delete fails on a non-empty folder; failed deletes are passed
     * over silently.
     */
    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }
}
