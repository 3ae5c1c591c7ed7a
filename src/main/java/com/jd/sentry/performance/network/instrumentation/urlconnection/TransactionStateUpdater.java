/*
 * Fills a NetworkMetrics record from an HttpURLConnection and hands the finished transaction to
 * ActionDataReporter. updateTransactionState refreshes content type, content length, status code
 * and the remoteAddress header. reportTransactionState and reportTransactionStateOnException run
 * that refresh and then call reportDataAfterUpdate, which ends and reports the record only while
 * it is still incomplete. Each field update catches its own failures, so one unreadable value does
 * not stop the others.
 */
package com.jd.sentry.performance.network.instrumentation.urlconnection;

import android.text.TextUtils;

import com.jd.sentry.Sentry;
import com.jd.sentry.performance.network.ActionDataReporter;
import com.jd.sentry.performance.network.instrumentation.NetworkInstrumentation;
import com.jd.sentry.performance.network.instrumentation.NetworkMetrics;
import com.jd.sentry.performance.network.instrumentation.NetworkTransaction;
import com.jd.sentry.performance.network.setting.RequestParamsExtractor;
import com.jd.sentry.util.Log;

import java.net.HttpURLConnection;

/**
 * A helper class for updating the transaction state when a response is received from the server.
 */
public class TransactionStateUpdater {
    /**
     * @return The current stack trace
     */
    public static String currentStackTrace() {
        // Builds the trace from a new Throwable, so it shows the call path that reached this
        // point; it feeds the debug log in reportTransactionStateOnException.
        return android.util.Log.getStackTraceString(new Throwable());
    }

    /**
     * 更新transaction的内容
     */
    public void updateTransactionState(NetworkMetrics metrics, HttpURLConnection urlConnection) {
        if (Log.LOGSWITCH) {
            Log.d("UpdateTransactionState", "updateTransactionState()");
        }

        // Each step reads the connection on its own; a failure inside one is caught there and the
        // remaining steps still run.
        updateContentType(metrics, urlConnection);
        updateContentLength(metrics, urlConnection);
        updateStatusCode(metrics, urlConnection);
        updateCdnRemoteAddress(metrics, urlConnection);
    }
    /**
     * 更新完transaction内容后，上报
     */
    public void reportTransactionState(HttpURLConnection urlConnection, NetworkMetrics metrics) {
        if (Log.LOGSWITCH) {
            Log.d("UpdateTransactionState", "reportTransactionState() when getContent or connection finished.");
        }
        // The refresh comes first so the reported record carries the latest headers and status.
        updateTransactionState(metrics, urlConnection);
        reportDataAfterUpdate(urlConnection, metrics);
    }
    /**
     * 出现异常时所做的数据填充及上报
     */
    public void reportTransactionStateOnException(HttpURLConnection delegate, NetworkMetrics metrics, Exception exception) {
        if (Log.LOGSWITCH) {
            Log.d("UpdateTransactionState", "reportTransactionState() when exception occured. " + currentStackTrace());
            exception.printStackTrace();
        }
        // Any failure while filling or reporting is swallowed, so the caller's own exception is
        // the one that propagates.
        try {
            HttpURLConnection urlConnection = delegate;
            // For a tracking wrapper, values are read from the wrapped connection so the wrapper's
            // getters do not refresh the metrics again. reportDataAfterUpdate still receives the
            // object that was passed in.
            if (delegate instanceof TrackingHttpsURLConnection) {
                urlConnection = ((TrackingHttpsURLConnection) delegate).delegate;
            } else if (delegate instanceof TrackingHttpURLConnection) {
                urlConnection = ((TrackingHttpURLConnection) delegate).delegate;
            }
            updateTransactionState(metrics, urlConnection);
            // The exception is recorded after the refresh and before the record is ended.
            NetworkInstrumentation.recordException(metrics, exception);
            reportDataAfterUpdate(delegate, metrics);
        } catch (Throwable ex) {
        }
    }

    /**
     * Updates the content type on the metrics object using the response headers.
     */
    public void updateContentType(NetworkMetrics metrics, HttpURLConnection urlConnection) {
        if (Log.LOGSWITCH) {
            Log.d("UpdateTransactionState", "updateContentType()");
        }

        // Falls back to "" if the connection throws. A null type is stored as null because isEmpty
        // is true for null.
        String contentType = "";
        try {
            contentType = urlConnection.getContentType();
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(contentType)) {
            // Keeps only the media type; for example, "application/json; charset=utf-8" becomes
            // "application/json".
            contentType = contentType.split(";")[0];
        }
        metrics.setContentType(contentType);
    }

    public void reportDataAfterUpdate(HttpURLConnection delegate, NetworkMetrics metrics) {
        // Skipped when the record is already complete.
        if(!metrics.isComplete()){
            if (Log.LOGSWITCH) {
                Log.d("UpdateTransactionState", "reportDataAfterUpdate()");
            }

            RequestParamsExtractor requestParamsExtractor = new RequestParamsExtractor();
            // The request identity comes from the configured resolver, given the URL and
            // parameters extracted from the connection.
            metrics.setRequestIdentity(Sentry.getSentryConfig().getRequestIdentityResolver().generateRequestIdentity(requestParamsExtractor.extractUrl(delegate), requestParamsExtractor.extractParams(delegate)));
            // The URL host is the default, and a non-empty Host header field from the connection
            // replaces it.
            metrics.setHost(delegate.getURL().getHost());
            String host = delegate.getHeaderField("Host");
            if (!TextUtils.isEmpty(host)) {
                metrics.setHost(host);
            }

            // If end() returns null nothing is reported; otherwise isError chooses between the
            // exception report and the normal one.
            NetworkTransaction transaction = metrics.end();
            if(transaction != null){
                if(metrics.isError()){
                    ActionDataReporter.reportException(transaction);
                }else{
                    ActionDataReporter.report(transaction);
                }
            }
        }
    }

    /**
     * Updates the content length on the metrics object using the response headers.
     */
    public void updateContentLength(NetworkMetrics metrics, HttpURLConnection urlConnection) {
        if (Log.LOGSWITCH) {
            Log.d("UpdateTransactionState", "updateContentLength()");
        }

        // -1 remains when the read fails, the same value the connection gives for an unknown
        // length. The result always overwrites bytesReceived.
        int contentLength = -1;
        try {
            contentLength = urlConnection.getContentLength();
        } catch (Exception e) {
            if(Log.LOGSWITCH) Log.e(e.getMessage());
        }
        metrics.setBytesReceived((long) contentLength);
    }

    /**
     * Sets the status code on the metrics object.
     */
    public void updateStatusCode(NetworkMetrics metrics, HttpURLConnection urlConnection) {
        try {
            if (Log.LOGSWITCH) {
                Log.d("UpdateTransactionState", "updateStatusCode()");
            }

            // getResponseCode may have to connect and read the response first. Any failure is
            // printed and leaves the stored status code unchanged.
            int statusCode = urlConnection.getResponseCode();
            metrics.setStatusCode(statusCode);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void updateCdnRemoteAddress(NetworkMetrics metrics, HttpURLConnection urlConnection) {
        try {
            if (Log.LOGSWITCH) {
                Log.d("UpdateTransactionState", "updateCdnRemoteAddress");
            }
            // Reads a header named remoteAddress; a missing header stores null.
            String cdnAddr = urlConnection.getHeaderField("remoteAddress");
            metrics.setCdnRemoteAddress(cdnAddr);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
