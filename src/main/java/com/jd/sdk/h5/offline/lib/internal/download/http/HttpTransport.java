package com.jd.sdk.h5.offline.lib.internal.download.http;

/**
 * Opens a connection for a request; the caller writes the body, reads and closes the response.
 */
public interface HttpTransport {
    Response execute(HttpRequest request);
}
