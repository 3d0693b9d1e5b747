// Stand-in for NoHttp's Request (com.yanzhenjie.nohttp.rest), written for this app: URL, parameters, timeouts and cancel state of one HTTP call.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public abstract class Request<T> {

    private static final int DEFAULT_TIMEOUT_MS = 10 * 1000;

    private final String baseUrl;
    private final RequestMethod method;
    private final List<String[]> params = new ArrayList<>();
    private int connectTimeout = DEFAULT_TIMEOUT_MS;
    private int readTimeout = DEFAULT_TIMEOUT_MS;
    private Object cancelSign;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;

    protected Request(String url, RequestMethod method) {
        this.baseUrl = url;
        this.method = method == null ? RequestMethod.GET : method;
    }

    /** Turns the body of a 2xx reply into the result. */
    protected abstract T parseResponse(Headers headers, byte[] body) throws Exception;

    public Request<T> add(String key, String value) {
        params.add(new String[]{key, value == null ? "" : value});
        return this;
    }

    public Request<T> add(String key, int value) {
        return add(key, Integer.toString(value));
    }

    public Request<T> add(String key, long value) {
        return add(key, Long.toString(value));
    }

    public Request<T> add(String key, boolean value) {
        return add(key, Boolean.toString(value));
    }

    public Request<T> setConnectTimeout(int ms) {
        connectTimeout = ms;
        return this;
    }

    public Request<T> setReadTimeout(int ms) {
        readTimeout = ms;
        return this;
    }

    /** The address the request goes to; for GET the parameters are appended as the query. */
    public String url() {
        if (method != RequestMethod.GET || params.isEmpty()) {
            return baseUrl;
        }
        String separator;
        if (baseUrl.endsWith("?") || baseUrl.endsWith("&")) {
            separator = "";
        } else if (baseUrl.contains("?")) {
            separator = "&";
        } else {
            separator = "?";
        }
        return baseUrl + separator + encodedParams();
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    /** Stops the request; a call in progress is disconnected and no result is delivered. */
    public void cancel() {
        canceled = true;
        HttpURLConnection active = connection;
        if (active != null) {
            try {
                active.disconnect();
            } catch (RuntimeException ignored) {
                // The worker sees the closed connection as an IOException and drops the result.
            }
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public String toString() {
        return method + " " + url();
    }

    /**
     * Opens the connection, sends a POST body, and keeps the connection so cancel() can close it.
     * Any failure while connecting is reworded by connectFailure.
     */
    HttpURLConnection connect() throws IOException {
        URL target = new URL(url());
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        connection = conn;
        if (canceled) {
            conn.disconnect();
            throw new IOException("Request canceled: " + this);
        }
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestMethod(method.name());
        byte[] body = null;
        if (method == RequestMethod.POST) {
            body = encodedParams().getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setFixedLengthStreamingMode(body.length);
        }
        try {
            conn.connect();
        } catch (IOException e) {
            throw connectFailure(target, e);
        }
        if (body != null) {
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    /** Rewords a connection failure as "Failed to connect to host:port (cause)", keeping its type. */
    static IOException connectFailure(URL target, IOException cause) {
        if (cause.getMessage() != null && cause.getMessage().startsWith("Failed to connect")) {
            return cause;
        }
        int port = target.getPort() != -1 ? target.getPort() : target.getDefaultPort();
        String message = "Failed to connect to " + target.getHost() + ":" + port + " (" + cause.getMessage() + ")";
        IOException failure;
        if (cause instanceof SocketTimeoutException) {
            failure = new SocketTimeoutException(message);
        } else if (cause instanceof UnknownHostException) {
            failure = new UnknownHostException(message);
        } else if (cause instanceof NoRouteToHostException) {
            failure = new NoRouteToHostException(message);
        } else {
            failure = new ConnectException(message);
        }
        failure.initCause(cause);
        return failure;
    }

    void release() {
        connection = null;
    }

    private String encodedParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] param : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(param[0], "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(param[1], "UTF-8").replace("+", "%20"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
