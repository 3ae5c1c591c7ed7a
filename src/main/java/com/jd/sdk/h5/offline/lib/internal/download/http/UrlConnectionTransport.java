/*
 * Sends one HTTP request through HttpURLConnection and wraps the connected connection in an
 * HttpResponse, with static helpers that choose and decode the response body stream. execute
 * copies the proxy, timeouts, method and headers onto the connection, adds Connection and
 * Content-Length headers that depend on the API level, and then connects. Any failure leaves
 * execute unwrapped through sneakyThrow.
 */
package com.jd.sdk.h5.offline.lib.internal.download.http;

import android.os.Build;

import com.jd.sdk.h5.offline.lib.internal.download.util.HttpUtils;
import com.jd.sdk.h5.offline.lib.util.H5Logger;
import com.jd.sentry.performance.network.instrumentation.urlconnection.ShooterUrlConnectionInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class UrlConnectionTransport implements HttpTransport {

    @Override
    public Response execute(HttpRequest request) {
        try {
            URL url = new URL(request.getUrl());
            HttpURLConnection connection;
            Proxy proxy = request.getProxy();
            if (proxy == null) {
                // Both branches pass the new connection through the instrumentation wrapper and
                // cast the result, so the wrapper must return an HttpURLConnection or the cast
                // throws inside the try.
                connection = (HttpURLConnection) ShooterUrlConnectionInstrumentation.openConnection(url.openConnection());
            } else {
                connection = (HttpURLConnection) ShooterUrlConnectionInstrumentation.openConnection(url.openConnection(proxy));
            }
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            // Redirects are not followed here, so a 3xx status reaches the returned response as it
            // is.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(request.getMethod().getValue());
            connection.setDoInput(true);
            boolean allowOutput = allowsOutput(request.getMethod());
            connection.setDoOutput(allowOutput);
            Headers headers = request.getHeaders();
            List<String> connectHeaders = headers.get("Connection");
            // A Connection header set by the caller is kept. Only when none is present does the
            // API level choose one: keep-alive above 19, and close at 19 or below.
            if (connectHeaders == null || connectHeaders.size() == 0) {
                String connHeader = "Connection";
                if (Build.VERSION.SDK_INT > 19) {
                    headers.replace(connHeader, "keep-alive");
                } else {
                    headers.replace(connHeader, "close");
                }
            }
            if (allowOutput) {
                long requestLength = request.getContentLength();
                // A length up to Integer.MAX_VALUE uses the int overload. Larger bodies use the
                // long overload from API 19 on, and otherwise send chunks of 262144 bytes. A
                // negative length also lands in the int branch, where setFixedLengthStreamingMode
                // rejects it with IllegalArgumentException.
                if (requestLength <= Integer.MAX_VALUE) {
                    connection.setFixedLengthStreamingMode((int) requestLength);
                } else if (Build.VERSION.SDK_INT >= 19) {
                    connection.setFixedLengthStreamingMode(requestLength);
                } else {
                    connection.setChunkedStreamingMode(256 * 1024);
                }
                headers.replace("Content-Length", Long.toString(requestLength));
            }
            // Headers are flattened to one value per key before copying, and each pair is logged.
            // setRequestProperty replaces any earlier value for the same key.
            for (Map.Entry<String, String> header : headers.toSingleValueMap().entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                H5Logger.logInfo(key + ": " + value);
                connection.setRequestProperty(key, value);
            }
            connection.connect();
            return new HttpResponse(connection);
        } catch (Throwable throwable) {
            // The throw keyword only satisfies the compiler. sneakyThrow throws first, so
            // IOException and other throwables propagate unchanged and undeclared.
            throw sneakyThrow(throwable);
        }
    }


    private boolean allowsOutput(RequestMethod method) {
        boolean defaultOutput = method.allowsRequestBody();
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21, DELETE never gets an output stream even if its method allows a body.
            // From 21 on, the method alone decides.
            return defaultOutput && method != RequestMethod.DELETE;
        }
        return defaultOutput;
    }

    public static InputStream getResponseStream(int responseCode, String acceptEncoding, HttpURLConnection connection) throws IOException {
        // Status 400 and above reads the error stream, so 404 uses getErrorStream, while 200 or
        // 304 uses getInputStream.
        if (responseCode >= 400) {
            return openErrorStream(acceptEncoding, connection);
        } else {
            return openStream(acceptEncoding, connection);
        }
    }

    private static InputStream openStream(String acceptEncoding, HttpURLConnection connection) throws IOException {
        return wrapStream(acceptEncoding, connection.getInputStream());
    }

    private static InputStream openErrorStream(String acceptEncoding, HttpURLConnection connection) throws IOException {
        return wrapStream(acceptEncoding, connection.getErrorStream());
    }

    private static InputStream wrapStream(String acceptEncoding, InputStream inputStream) throws IOException {
        // The choice rests on the caller's Accept-Encoding string, not on the response's
        // Content-Encoding. GZIPInputStream reads the gzip header when it is constructed, so a
        // body that is not gzip fails here with an IOException.
        if (HttpUtils.acceptsGzip(acceptEncoding)) {
            return new GZIPInputStream(inputStream);
        } else {
            return inputStream;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
