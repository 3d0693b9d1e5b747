// Stand-in for NoHttp's StringRequest (com.yanzhenjie.nohttp.rest), written for this app: a request whose reply is read as UTF-8 text.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;

public class StringRequest extends Request<String> {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public StringRequest(String url) {
        this(url, RequestMethod.GET);
    }

    public StringRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    protected String parseResponse(Headers headers, byte[] body) {
        return new String(body, UTF_8);
    }
}
