/*
 * Downloads a list of MediaFile entries one after another on its own thread, each over
 * HttpURLConnection into a local file. While a file arrives, it posts an UPDATE message with a
 * Bundle whenever the whole percent changes, and at the end it posts exactly one result code or
 * none. Stopping shares two signals, the stopped flag and the thread's interrupt status, and
 * isStopped reads both after every buffer read. The first file that does not complete ends the
 * whole run, and its partial file is removed.
 */
package com.alririx.wey.ccadk.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alririx.wey.CCkit.cckit.CCKit;
import com.alririx.wey.CCkit.cckit.CCKitUnit;
import com.alririx.wey.CCkit.model.MediaFile;
import com.alririx.wey.CCkit.util.CCLog;
import com.alririx.wey.CCkit.util.XmlPullParseUtil;
import com.alririx.wey.ccadk.dvr.RemoteActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads dash-cam files one after another from their URL (path): videos (flag 0) into
 * CCKitUnit.VIDEO_DIR as fullName, photos (flag 1) into PHOTO_DIR as name. It reports to
 * RemoteActivity's DownloadHandler with the HANDLE_CODE_* messages. A file that does not arrive
 * whole is deleted.
 */
public class DownloadThread extends Thread {
    private final Handler handler;
    private final ArrayList<MediaFile> files;
    /**
     * Set by stopThread, whose caller tells the screen itself. An interrupt alone comes from
     * CCKit.stopDownload, and then this thread reports the cancel.
     */
    private volatile boolean stopped = false;

    public DownloadThread(Handler handler, ArrayList<MediaFile> files) {
        this.handler = handler;
        this.files = files;
        // The thread hands itself to the CCKit singleton as soon as it is built, before start is
        // called.
        CCKit.getInstance().setDownload(this);
    }

    public void stopThread() {
        stopped = true;
        // The interrupt status is the second signal isStopped reads, so setting both makes the
        // next check return true.
        interrupt();
    }

    private boolean isStopped() {
        return stopped || isInterrupted();
    }

    @Override
    public void run() {
        for (int i = 0; i < files.size(); i++) {
            MediaFile media = files.get(i);
            // Only flag 1 goes to PHOTO_DIR under name; every other flag value lands in VIDEO_DIR
            // under fullName.
            File target = media.flag == 1 ? new File(CCKitUnit.PHOTO_DIR, media.name) : new File(CCKitUnit.VIDEO_DIR, media.fullName);
            int code;
            try {
                // The index is 1-based, so the bundle can show "index of all".
                code = download(media, target, i + 1);
            } catch (IOException e) {
                CCLog.e("download " + media.path + ": " + e.getMessage());
                // An I/O error that comes while stopping counts as a cancel, not a failure.
                code = isStopped() ? RemoteActivity.HANDLE_CODE_CANCEL : RemoteActivity.HANDLE_CODE_FAILED;
            }
            if (code != RemoteActivity.HANDLE_CODE_COMPLETED) {
                target.delete();
                // Every code is sent except a cancel that stopThread caused.
                if (code != RemoteActivity.HANDLE_CODE_CANCEL || !stopped) {
                    handler.obtainMessage(code).sendToTarget();
                }
                // The remaining files are not attempted.
                return;
            }
        }
        // More than one file gives COMPLETED; one file, or an empty list, gives COMPLETED_SINGLE.
        handler.obtainMessage(files.size() > 1 ? RemoteActivity.HANDLE_CODE_COMPLETED : RemoteActivity.HANDLE_CODE_COMPLETED_SINGLE).sendToTarget();
    }

    /**
     * Fetches one file and returns HANDLE_CODE_COMPLETED, CANCEL when stopped, or LACK_SPACE when
     * its folder has less free room than the file needs.
     */
    private int download(MediaFile media, File target, int index) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(media.path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // getContentLength is -1 when the server omits the length; then the size from the file
            // list is used instead.
            long total = conn.getContentLength() > 0 ? conn.getContentLength() : (long) media.size;
            File dir = target.getParentFile();
            dir.mkdirs();
            // Space is checked before the output file is created, so a lack of space leaves no
            // partial file; a total of 0 always passes.
            if (dir.getUsableSpace() < total) {
                return RemoteActivity.HANDLE_CODE_LACK_SPACE;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[64 * 1024];
                long done = 0;
                int lastPercent = -1;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    // The check runs after each read and before writing, so at most one buffer of
                    // 64 KB follows a stop; try-with-resources closes both streams and the finally
                    // block disconnects.
                    if (isStopped()) {
                        return RemoteActivity.HANDLE_CODE_CANCEL;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, 3,276,800 of 10,485,760 bytes gives 31. A message is sent only
                    // when the percent changes, about 101 per file at most; with an unknown total
                    // it stays 0.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        sendProgress(done, total, percent, index);
                    }
                }
            }
            // A stop that lands after the last read still reports a cancel, and run then deletes
            // the file.
            return isStopped() ? RemoteActivity.HANDLE_CODE_CANCEL : RemoteActivity.HANDLE_CODE_COMPLETED;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Sizes are sent as formatted text, with the 1-based index and the list's length, for the
     * handler to show.
     */
    private void sendProgress(long done, long total, int percent, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("hasCompleted", XmlPullParseUtil.formatSize(done));
        bundle.putString("total", XmlPullParseUtil.formatSize(total));
        bundle.putInt("percent", percent);
        bundle.putInt("index", index);
        bundle.putInt("all", files.size());
        Message msg = handler.obtainMessage(RemoteActivity.HANDLE_CODE_UPDATE);
        msg.setData(bundle);
        msg.sendToTarget();
    }
}
