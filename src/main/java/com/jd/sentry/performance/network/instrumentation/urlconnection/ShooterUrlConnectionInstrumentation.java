package com.jd.sentry.performance.network.instrumentation.urlconnection;

import com.jd.sentry.Sentry;

import java.net.HttpURLConnection;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Hands back an HTTP(S) connection wrapped for metrics while network instrumentation is on; any
 * other connection, or any connection while it is off, comes back as it is.
 */
public class ShooterUrlConnectionInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        if (!Sentry.getSentryConfig().isEnableNetworkInstrument()) {
            return connection;
        }
        if (connection instanceof HttpsURLConnection) {
            return new TrackingHttpsURLConnection((HttpsURLConnection) connection);
        }
        if (connection instanceof HttpURLConnection) {
            return new TrackingHttpURLConnection((HttpURLConnection) connection);
        }
        return connection;
    }
}
