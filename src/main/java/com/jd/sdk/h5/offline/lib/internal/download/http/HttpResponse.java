/*
 * Wraps an open HttpURLConnection as a Response: the body is written through its output stream,
 * and the status, length and input come from the connection, which close disconnects.
 */
package com.jd.sdk.h5.offline.lib.internal.download.http;

import com.jd.sdk.h5.offline.lib.internal.download.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class HttpResponse implements Response {

    private final HttpURLConnection connection;

    public HttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public long getContentLength() {
        // Widened from the connection's int length, which is -1 when the server sends none.
        return connection.getContentLength();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        int code = getResponseCode();
        // An error status with no error stream gives an empty stream instead of null, so callers
        // can read it without a null check.
        if (code >= 400 && connection.getErrorStream() == null) {
            return new ByteArrayInputStream(new byte[0]);
        }
        return UrlConnectionTransport.getResponseStream(code, connection.getContentEncoding(), connection);
    }

    @Override
    public void close() {
        IoUtils.disconnect(connection);
    }
}
