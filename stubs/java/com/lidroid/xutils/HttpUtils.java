// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), written for this app: file downloads over HttpURLConnection on background threads.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * At most three downloads run at once; the others wait their turn. Callbacks arrive on the main
 * thread and never from inside download().
 */
public class HttpUtils {

    private static final int CONNECT_TIMEOUT_MS = 15 * 1000;
    private static final int READ_TIMEOUT_MS = 30 * 1000;
    private static final long PROGRESS_BYTES = 64 * 1024;
    private static final long PROGRESS_MS = 200;
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils-download-" + THREAD_COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    /** Downloads url into the file target, replacing it; a failed or cancelled download leaves no file. */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        final Download task = new Download(url, new File(target), callBack);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!task.isCancelled()) {
                    task.callBack.onStart();
                }
            }
        });
        POOL.execute(task);
        return task;
    }

    private final class Download extends HttpHandler<File> implements Runnable {

        private final String url;
        private final File target;
        private final RequestCallBack<File> callBack;
        private volatile HttpURLConnection connection;

        Download(String url, File target, RequestCallBack<File> callBack) {
            this.url = url;
            this.target = target;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            if (isCancelled()) {
                return;
            }
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            boolean opened = false;
            boolean complete = false;
            try {
                // xUtils 2's own HttpUtils sends its requests through Apache HttpClient. This stub
                // opens a plain HttpURLConnection instead, so HttpClient settings and behaviour do
                // not apply here.
                conn = (HttpURLConnection) new URL(url).openConnection();
                connection = conn;
                if (isCancelled()) {
                    return;
                }
                conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
                conn.setReadTimeout(READ_TIMEOUT_MS);
                final int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    fail(new HttpException(code, "HTTP " + code + " " + conn.getResponseMessage() + " for " + url));
                    return;
                }
                long total = contentLength(conn);
                File parent = target.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create directory " + parent);
                }
                in = conn.getInputStream();
                out = new FileOutputStream(target);
                opened = true;
                byte[] buffer = new byte[16 * 1024];
                long current = 0;
                long reportedBytes = 0;
                long reportedAt = SystemClock.uptimeMillis();
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (current - reportedBytes >= PROGRESS_BYTES || now - reportedAt >= PROGRESS_MS) {
                        progress(total, current);
                        reportedBytes = current;
                        reportedAt = now;
                    }
                }
                out.close();
                out = null;
                if (current != reportedBytes || current == 0) {
                    progress(total, current);
                }
                complete = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finish()) {
                            callBack.onSuccess(new ResponseInfo<File>(target, code));
                        }
                    }
                });
            } catch (Exception e) {
                if (!isCancelled()) {
                    String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                    fail(new HttpException(message, e));
                }
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);
                if (conn != null) {
                    conn.disconnect();
                }
                connection = null;
                if (opened && !complete) {
                    target.delete();
                }
            }
        }

        @Override
        protected void onCancel() {
            HttpURLConnection active = connection;
            if (active != null) {
                try {
                    active.disconnect();
                } catch (RuntimeException ignored) {
                    // The worker stops on its own once it sees the cancel flag.
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onCancelled();
                }
            });
        }

        private void progress(final long total, final long current) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        callBack.onLoading(total, current, false);
                    }
                }
            });
        }

        private void fail(final HttpException error) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (finish()) {
                        callBack.onFailure(error, error.getMessage());
                    }
                }
            });
        }

        private long contentLength(HttpURLConnection conn) {
            String value = conn.getHeaderField("Content-Length");
            try {
                return value == null ? -1 : Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
