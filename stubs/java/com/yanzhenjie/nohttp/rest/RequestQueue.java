// Stand-in for NoHttp's RequestQueue (com.yanzhenjie.nohttp.rest), written for this app: runs requests on a few worker threads and reports each on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every request whose onStart was delivered later gets exactly one onFinish. A canceled request
 * gets neither onSucceed nor onFailed; canceled before it started, it gets no callback at all.
 */
public class RequestQueue {

    private final int threadCount;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> active = new HashSet<>();
    private ExecutorService executor;

    public RequestQueue(int threadCount) {
        this.threadCount = Math.max(1, threadCount);
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        synchronized (active) {
            active.add(request);
        }
        Runnable start = new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    remove(request);
                    return;
                }
                if (listener != null) {
                    listener.onStart(what);
                }
                executor().execute(new Runnable() {
                    @Override
                    public void run() {
                        execute(what, request, listener);
                    }
                });
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            mainHandler.post(start);
        }
    }

    /** Cancels every queued or running request whose cancel sign equals sign. */
    public void cancelBySign(Object sign) {
        if (sign == null) {
            return;
        }
        for (Request<?> request : snapshot()) {
            if (sign.equals(request.getCancelSign())) {
                request.cancel();
            }
        }
    }

    public void cancelAll() {
        for (Request<?> request : snapshot()) {
            request.cancel();
        }
    }

    /** Cancels everything and releases the worker threads; a later add() starts new ones. */
    public void stop() {
        cancelAll();
        synchronized (this) {
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            final AtomicInteger count = new AtomicInteger();
            executor = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "NoHttp-worker-" + count.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    private <T> void execute(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        long startNanos = System.nanoTime();
        int code = -1;
        T result = null;
        Exception error = null;
        if (!request.isCanceled()) {
            HttpURLConnection conn = null;
            try {
                conn = request.connect();
                code = conn.getResponseCode();
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                byte[] body = readAll(in);
                if (code >= 200 && code < 300) {
                    result = request.parseResponse(new Headers(code), body);
                } else {
                    error = new IOException("Server responded with HTTP " + code + " "
                            + conn.getResponseMessage() + " for " + request.url());
                }
            } catch (ConnectException | NoRouteToHostException | UnknownHostException e) {
                // Also raised after connect(), when a reused keep-alive connection is reopened.
                error = conn != null ? Request.connectFailure(conn.getURL(), e) : e;
            } catch (Exception e) {
                error = e.getMessage() != null ? e
                        : new IOException(e.getClass().getSimpleName() + " for " + request.url(), e);
            } finally {
                request.release();
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        final Response<T> response = new RestResponse<>(request, result, new Headers(code),
                (System.nanoTime() - startNanos) / 1000000L, error);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                remove(request);
                if (listener == null) {
                    return;
                }
                if (!request.isCanceled()) {
                    if (response.getException() == null) {
                        listener.onSucceed(what, response);
                    } else {
                        listener.onFailed(what, response);
                    }
                }
                listener.onFinish(what);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private void remove(Request<?> request) {
        synchronized (active) {
            active.remove(request);
        }
    }

    private List<Request<?>> snapshot() {
        synchronized (active) {
            return new ArrayList<Request<?>>(active);
        }
    }

    private static final class RestResponse<T> implements Response<T> {

        private final Request<T> request;
        private final T result;
        private final Headers headers;
        private final long networkMillis;
        private final Exception exception;

        RestResponse(Request<T> request, T result, Headers headers, long networkMillis, Exception exception) {
            this.request = request;
            this.result = result;
            this.headers = headers;
            this.networkMillis = networkMillis;
            this.exception = exception;
        }

        @Override
        public T get() {
            return result;
        }

        @Override
        public Headers getHeaders() {
            return headers;
        }

        @Override
        public long getNetworkMillis() {
            return networkMillis;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public boolean isFromCache() {
            // This stub always returns false because it has no response cache. NoHttp's own
            // responses can come from its cache, and then this returns true.
            return false;
        }

        @Override
        public Request<T> request() {
            return request;
        }

        @Override
        public String toString() {
            return exception == null ? String.valueOf(result) : String.valueOf(exception);
        }
    }
}
