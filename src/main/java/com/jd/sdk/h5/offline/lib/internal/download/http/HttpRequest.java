/*
 * Describes one HTTP request: url, method, case-insensitive headers and an optional body, with
 * fixed 15-second connect and read timeouts and a direct connection.
 */
package com.jd.sdk.h5.offline.lib.internal.download.http;

import java.net.Proxy;

public class HttpRequest {
    private static final int TIMEOUT_MILLIS = 15000;

    private final String url;
    private final RequestMethod method;
    private final Headers headers = new Headers();
    private byte[] body;

    public HttpRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public Headers getHeaders() {
        return headers;
    }

    /**
     * Requests go direct; no proxy is configured.
     */
    public Proxy getProxy() {
        return null;
    }

    public int getConnectTimeout() {
        return TIMEOUT_MILLIS;
    }

    public int getReadTimeout() {
        return TIMEOUT_MILLIS;
    }

    /**
     * The body that the caller writes to Response.getOutputStream after execute.
     */
    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * The length comes from the body alone, so a request with no body reports 0, the same as an
     * empty body.
     */
    public long getContentLength() {
        return body == null ? 0 : body.length;
    }
}
