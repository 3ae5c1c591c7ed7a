/*
 * Instruments OkHttp clients whose OkHttpClient lacks eventListenerFactory: an interceptor records
 * one request's method, URL, identity and response details into a fresh NetworkMetrics. It reports
 * the transaction as soon as response headers arrive, or reports a failure. Errors inside the
 * metrics code are caught and printed so they do not change the call's outcome, and the call's own
 * IOException is rethrown.
 */
package com.jd.sentry.performance.network.instrumentation.okhttp3;

import android.text.TextUtils;

import com.jd.sentry.Sentry;
import com.jd.sentry.performance.network.HttpLibType;
import com.jd.sentry.performance.network.dns.DnsLookupTool;
import com.jd.sentry.performance.network.instrumentation.NetworkMetrics;
import com.jd.sentry.performance.network.setting.RequestIdentityParser;
import com.jd.sentry.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MetricsInterceptor implements Interceptor {
    private final TransactionStateUpdater transactionStateUpdater = new TransactionStateUpdater();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        NetworkMetrics networkMetrics = new NetworkMetrics();
        networkMetrics.setHttpLibType(HttpLibType.OkHttp);

        String urlAndroid = request.url().url().getHost();
        // The host is handed to DnsLookupTool before the request proceeds.
        DnsLookupTool.resolveHost(urlAndroid);

        try {
            RequestIdentityParser requestIdentityParser = new RequestIdentityParser();
            String requestIdentity = Sentry.getSentryConfig().getRequestIdentityResolver().generateRequestIdentity(requestIdentityParser.resolveUrl(request), requestIdentityParser.resolveParams(request));
            // Unlike the event listener, an empty identity leaves the identity unset instead of
            // using the URL.
            if (!TextUtils.isEmpty(requestIdentity)) {
                networkMetrics.setRequestIdentity(requestIdentity);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (Log.LOGSWITCH) {
                Log.e("ShooterOkHttp3Interceptor fetch Request Identity error.");
            }
        }

        try {
            transactionStateUpdater.onRequest(request, networkMetrics);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }


        Response response = null;
        try {
            response = chain.proceed(request);
            if (response == null) {
                // handled by the IOException branch below
                throw new IOException("ShooterOkHttp3Interceptor okhttp3 response is null.");
            }

            try {
                networkMetrics.setContentType(response.header("Content-Type"));
                // Reporting happens right after headers arrive; the body is not read, so its size
                // comes from the declared content length.
                transactionStateUpdater.onResponse(response, networkMetrics);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                if (Log.LOGSWITCH) {
                    Log.e("ShooterOkHttp3Interceptor update transactionState exception.");
                }
            }

        } catch (IOException e) {
            try {
                transactionStateUpdater.onFailed(networkMetrics,e);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                if (Log.LOGSWITCH) {
                    Log.e("ShooterOkHttp3Interceptor update transactionState exception.");
                }
            }
            // After the failure is recorded, the original exception goes back to the caller.
            throw e;
        } catch (NullPointerException e) {
            // A NullPointerException from the chain is rethrown wrapped in an IOException, without
            // recording a failure.
            throw new IOException(e);
        }
        return response;

    }
}
