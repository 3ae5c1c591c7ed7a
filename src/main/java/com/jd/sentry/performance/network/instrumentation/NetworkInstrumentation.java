/*
 * Static helpers that write request facts into a NetworkMetrics: initTransactionState takes the
 * URL, host, method and start time from an HttpURLConnection, and the other helpers set the method
 * or the error message.
 */
package com.jd.sentry.performance.network.instrumentation;

import java.net.HttpURLConnection;

/** Fills NetworkMetrics from a URLConnection and from failures. */
public class NetworkInstrumentation {

    public static void initTransactionState(NetworkMetrics metrics, HttpURLConnection connection) {
        metrics.setUrl(connection.getURL().toString());
        metrics.setHost(connection.getURL().getHost());
        metrics.setMethod(connection.getRequestMethod());
        // Wall-clock ms at this call; NetworkMetrics measures totalTime from this to its end time.
        metrics.setStartTime(System.currentTimeMillis());
    }

    public static void updateRequestMethod(NetworkMetrics metrics, String method) {
        metrics.setMethod(method);
    }

    public static void recordMethod(NetworkMetrics metrics, String method) {
        updateRequestMethod(metrics, method);
    }

    /** The error message reads "class : message", e.g. "java.io.IOException : Canceled". */
    public static void recordException(NetworkMetrics metrics, Exception exception) {
        // getMessage can be null, which gives e.g. "java.io.IOException : null"; any recorded
        // message makes isError true.
        metrics.setErrorMessage(exception.getClass().getName() + " : " + exception.getMessage());
    }

    public static void recordFailure(NetworkMetrics metrics, java.io.IOException exception) {
        recordException(metrics, exception);
    }
}
