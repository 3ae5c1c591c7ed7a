package com.jd.sdk.h5.offline.lib.internal.download.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Response {

    OutputStream getOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    /**
     * -1 when the server sends no length.
     */
    long getContentLength();

    /**
     * The body, or the error body for a status of 400 and above.
     */
    InputStream getInputStream() throws IOException;

    void close();
}
