// Stand-in for xUtils 2 (com.lidroid.xutils): the handle that HttpUtils.send/download return.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

    public HttpHandler() {
    }
}
