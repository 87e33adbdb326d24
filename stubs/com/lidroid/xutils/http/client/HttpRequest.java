// Stand-in for xUtils 2 (com.lidroid.xutils): holds only the request method names.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
