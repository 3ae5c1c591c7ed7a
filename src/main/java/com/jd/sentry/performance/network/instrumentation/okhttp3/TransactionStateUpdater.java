/*
 * Fills NetworkMetrics at request, response and failure time for both the listener and the
 * interceptor, and sends transactions to ActionDataReporter. Failure reports are sent only while
 * the metrics are not complete.
 */
package com.jd.sentry.performance.network.instrumentation.okhttp3;

import android.text.TextUtils;

import com.jd.sentry.performance.network.ActionDataReporter;
import com.jd.sentry.performance.network.instrumentation.NetworkInstrumentation;
import com.jd.sentry.performance.network.instrumentation.NetworkMetrics;
import com.jd.sentry.performance.network.instrumentation.NetworkTransaction;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TransactionStateUpdater {
    public static final String TAG = "c";

    /**
     * Builds the transaction without an explicit end time; onFailedAt instead ends it at the time
     * passed in.
     */
    public void onFailed(NetworkMetrics networkMetrics,IOException ioException) {
        NetworkInstrumentation.recordFailure(networkMetrics,ioException);
        if (!networkMetrics.isComplete()) {
            NetworkTransaction networkTransaction = networkMetrics.buildTransaction();
            ActionDataReporter.reportException(networkTransaction);
        }
    }

    public void onFailedAt(NetworkMetrics networkMetrics,IOException ioException,long time) {
        NetworkInstrumentation.recordFailure(networkMetrics,ioException);
        if (!networkMetrics.isComplete()) {
            NetworkTransaction networkTransaction = networkMetrics.endTransaction(time);
            ActionDataReporter.reportException(networkTransaction);
        }
    }

    public void onRequest(Request request,NetworkMetrics networkMetrics) {
        HttpUrl url = request.url();

        networkMetrics.setUrl(url.toString());

        networkMetrics.setMethod(request.method());

        String host = url.host();
        networkMetrics.setHost(host);

        // A non-empty Host header replaces the host taken from the URL.
        host = request.header("Host");
        if (!TextUtils.isEmpty(host)) {
            networkMetrics.setHost(host);
        }

        NetworkInstrumentation.recordMethod(networkMetrics, request.method());
    }

    public void onResponse(Response response,NetworkMetrics networkMetrics) {
        int code = response.code();
        ResponseBody body = response.body();


        networkMetrics.setStatusCode(code);
        // A missing body counts as 0, and contentLength's -1 for an unknown length is stored as 0
        // too.
        long contentLength = body == null ? 0 : body.contentLength();
        if (contentLength >= 0) {
            networkMetrics.setResponseBytes(contentLength);
        } else {
            networkMetrics.setResponseBytes(0);
        }

        //获取服务器返回的远端ip地址
        String ipAddress = response.header("remoteAddress");
        // The remote address is read from a response header, so it is null when the response lacks
        // it.
        networkMetrics.setRemoteAddress(ipAddress);


        // The transaction is built and reported at once; isError picks the exception report.
        NetworkTransaction eventNetWorkTransaction = networkMetrics.buildTransaction();
        if (networkMetrics.isError()) {
            ActionDataReporter.reportException(eventNetWorkTransaction);
        } else {
            ActionDataReporter.report(eventNetWorkTransaction);
        }
    }
}
