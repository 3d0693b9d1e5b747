// Stand-in for NoHttp's RequestMethod (com.yanzhenjie.nohttp), written for this app: the HTTP verbs a request can use.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
