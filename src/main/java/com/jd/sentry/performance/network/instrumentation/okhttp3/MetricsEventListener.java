/*
 * Times each phase of one OkHttp call from the events OkHttp fires for it, stores the durations
 * and response details in one NetworkMetrics, and reports the finished transaction when the call
 * ends or fails. Every overridden callback also forwards the event to an optional wrapped
 * listener, so a listener the app already had still sees those events. The timestamp fields are
 * shared between callbacks: each duration is the current time minus a field set by an earlier
 * event, so the numbers depend on OkHttp's event order (call start, DNS, connect, TLS, request
 * headers and body, response headers and body, then end or failure). Request details and failure
 * reporting go through TransactionStateUpdater.
 */
package com.jd.sentry.performance.network.instrumentation.okhttp3;

import android.text.TextUtils;

import com.jd.sentry.Sentry;
import com.jd.sentry.performance.network.ActionDataReporter;
import com.jd.sentry.performance.network.HttpLibType;
import com.jd.sentry.performance.network.instrumentation.NetworkMetrics;
import com.jd.sentry.performance.network.instrumentation.NetworkTransaction;
import com.jd.sentry.performance.network.instrumentation.UrlHelper;
import com.jd.sentry.performance.network.setting.RequestIdentityParser;
import com.jd.sentry.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One instance serves one call, because the fields hold that call's timestamps and the metrics
 * object is created in the constructor; reusing it for a second call would mix the two calls'
 * times.
 */
public class MetricsEventListener extends EventListener {
    private final TransactionStateUpdater transactionStateUpdater = new TransactionStateUpdater();
    /**
     * Full request URL, set in callStart; used as the log prefix and as the request identity when
     * the resolver returns nothing.
     */
    private String mUrl;
    private long requestHeadersStartTime;
    private long requestBodyStartTime;
    /**
     * TLS handshake duration in ms, kept so recordTcpTime can subtract it; stays 0 for plain HTTP
     * or a reused connection.
     */
    private long sslTime;
    /**
     * Stays 0 until dnsStart fires; connectStart reads 0 as "no lookup happened".
     */
    private long dnsStartTime;
    private long callStartTime;
    private long secureConnectStartTime;
    /**
     * Set by connectStart, or by connectionAcquired when no connect happened; 0 means not yet set.
     */
    private long connectStartTime;
    /**
     * Time of the last request write or response-header start; callFailed measures the tail of a
     * failed call from it.
     */
    private long packageTime;
    /**
     * Wait in ms from the last request-side event to the start of the response headers.
     */
    private long firstPackageTime;
    /**
     * Time of the latest request-side event, the base for first-package and response times; 0
     * means none was seen.
     */
    private long lastEventTime;
    private NetworkMetrics networkMetrics;
    private EventListener delegate;
    private static final String TAG = "ShooterOkHttp3EventListener";

    /**
     * Each listener builds its own NetworkMetrics tagged as OkHttp; the delegate may be null, and
     * every callback checks for that.
     */
    public MetricsEventListener(EventListener eventListener) {
        this.networkMetrics = new NetworkMetrics();
        this.networkMetrics.setHttpLibType(HttpLibType.OkHttp);
        this.delegate = eventListener;
    }

    /**
     * TCP time is the span from connect start to the given end minus the TLS handshake, e.g.
     * connectStart at 1000, handshake 1030 to 1090 (sslTime 60) and request headers at 1100 give
     * 1100 - 1000 - 60 = 40 ms. It also resets packageTime and lastEventTime to now, so
     * first-package timing starts once the connection is usable.
     */
    private void recordTcpTime(long end) {
        int tcpTime = (int) (end - connectStartTime - sslTime);
        networkMetrics.setTcpTime(tcpTime);
        packageTime = lastEventTime = System.currentTimeMillis();
        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + "===tcpTime===: " + tcpTime);
        }
    }

    private void putQueryPair(String queryPair, HashMap<String, String> map) {
        // Keeps an item only when splitting on '=' yields exactly two parts: "a=b=c" and "a="
        // (split drops the trailing empty part) are skipped, "=b" is stored under an empty key,
        // and a repeated key overwrites the earlier value.
        String[] curQueryPair = queryPair.split("=");
        if (curQueryPair == null || curQueryPair.length != 2) {
            return;
        }
        map.put(curQueryPair[0], curQueryPair[1]);
    }

    private void recordRequestHeadersTime(long end) {
        // Measured from requestHeadersStart; called at requestHeadersEnd and again at
        // requestBodyStart, so when a body follows, the stored value stretches to the body start.
        int requestHeadersTime = (int) (end - requestHeadersStartTime);
        networkMetrics.setRequestHeadersTime(requestHeadersTime);

        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " ===RequestHeadersTime===: " + requestHeadersTime);
        }
    }

    //解析X-MLAAS-AT
    public HashMap<String, String> parseQuery(String url) {
        // Turns an '&'-separated list of key=value items into a map, e.g. "id=7&hit=1" gives
        // {id=7, hit=1}; null or empty input gives an empty map, and malformed items are dropped
        // by putQueryPair.
        HashMap<String, String> hashMap = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return hashMap;
        }
        if (url.contains("&")) {
            String[] queryPairs = url.split("&");
            if (queryPairs == null || queryPairs.length <= 0) {
                return hashMap;
            }

            for (String queryPair : queryPairs) {
                putQueryPair(queryPair, hashMap);
            }
        } else {
            // Without '&' the whole string is treated as one pair.
            putQueryPair(url, hashMap);
        }

        return hashMap;
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        long callEndTime = System.currentTimeMillis();
        // Response time runs from the last request-side event, e.g. body written at 2000 and
        // callEnd at 2400 gives 400 ms; it is 0 if no such event was recorded.
        long responseTime = lastEventTime == 0 ? 0 : callEndTime - lastEventTime;
        // With a first-package time of 150 ms in that example, the remaining 250 ms is the time
        // after response headers began; this value and allTime are only logged.
        long lastPackageTime = responseTime - firstPackageTime;
        long allTime = callEndTime - callStartTime;
        networkMetrics.setResponseTime((int) responseTime);
        // The transaction is closed at the call end time before the delegate is notified;
        // reporting comes last.
        NetworkTransaction transaction = networkMetrics.endTransaction(callEndTime);
        if (delegate != null) {
            delegate.callEnd(call);
        }
        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + "===lastPackageTime===: " + lastPackageTime);
            Log.d(TAG, mUrl + ":" + " callEnd(): " + (callEndTime));
            Log.d(TAG, mUrl + ":" + "===allTime===: " + allTime);
        }

        //上报错误状态码
        if (networkMetrics.isError()) {
            // Transactions that NetworkMetrics.isError flags go to the exception report, all
            // others to the normal report.
            ActionDataReporter.reportException(transaction);
        } else {
            ActionDataReporter.report(transaction);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        long callFailedTime = System.currentTimeMillis();
        long lastPackageTime = 0;

        // packageTime is still 0 when the call failed before any connect or request event set it,
        // so the tail time stays 0.
        if (packageTime != 0) {
            lastPackageTime = callFailedTime - packageTime;
        }
        long allTime = callFailedTime - callStartTime;
        // Response time here is first-package wait plus time since the last package, e.g. 150 +
        // 250 = 400 ms; if response headers never started, firstPackageTime is still 0.
        networkMetrics.setResponseTime((int) (firstPackageTime + lastPackageTime));
        if (delegate != null) {
            delegate.callFailed(call, ioe);
        }
        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + "===lastPackageTime===: " + lastPackageTime);
            Log.d(TAG, mUrl + ":" + " callFailed(): " + (callFailedTime));
            Log.d(TAG, mUrl + ":" + "===allTime:===" + allTime);
        }
        // TransactionStateUpdater records the failure, then ends the transaction at the failure
        // time and reports it as an exception, but only while the metrics are not complete.
        transactionStateUpdater.onFailedAt(networkMetrics,ioe,callFailedTime);
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        callStartTime = System.currentTimeMillis();
        if (delegate != null) {
            delegate.callStart(call);
        }
        networkMetrics.setStartTime(callStartTime);
        Request request = call.request();
        mUrl = request.url().toString();

        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " callStart(): " + callStartTime);
        }
        RequestIdentityParser requestIdentityParser = new RequestIdentityParser();

        // The identity comes from the resolver in the Sentry config, fed the parsed URL and
        // parameters; an empty result falls back to the full URL below.
        String requestIdentity = Sentry.getSentryConfig().getRequestIdentityResolver().generateRequestIdentity(requestIdentityParser.resolveUrl(request), requestIdentityParser.resolveParams(request));

        if (TextUtils.isEmpty(requestIdentity)) {
            networkMetrics.setRequestIdentity(mUrl);
        } else {
            networkMetrics.setRequestIdentity(requestIdentity);
        }

        // Records URL, method and host into the metrics.
        transactionStateUpdater.onRequest(request,networkMetrics);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        if (delegate != null) {
            delegate.connectEnd(call, inetSocketAddress, proxy, protocol);
        }
        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " connectEnd(): " + System.currentTimeMillis());
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);

        long connectFailedTime = System.currentTimeMillis();
        // A failed connect still stores a TCP time, from connect start to the failure minus any
        // TLS time.
        recordTcpTime(connectFailedTime);
        if (delegate != null) {
            delegate.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }

        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " connectFailed(): " + connectFailedTime);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        // DNS time is measured up to the connect attempt, not to dnsEnd. connectStart fires once
        // per route tried, so a retry on another address overwrites connectStartTime and the DNS
        // time. No dnsStart fires for an IP-literal host or through a proxy: the DNS time is then 0.
        connectStartTime = System.currentTimeMillis();
        int dnsTime = dnsStartTime == 0 ? 0 : (int) (connectStartTime - dnsStartTime);
        networkMetrics.setDnsTime(dnsTime);

        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + "===dnsTime===: " + dnsTime);
        }
        super.connectStart(call, inetSocketAddress, proxy);
        if (delegate != null) {
            delegate.connectStart(call, inetSocketAddress, proxy);
        }

        // Only the host part of the socket address is kept as the connect address.
        String hostAddress = UrlHelper.getHostOnly(inetSocketAddress);
        networkMetrics.setConnectAddress(hostAddress);

        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " connectStart(): " + connectStartTime);
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        if (delegate != null) {
            delegate.connectionAcquired(call, connection);
        }
        // connectStartTime is still 0 only when no connectStart fired, as when a pooled connection
        // is reused; the acquire time then serves as connect start so recordTcpTime has a base,
        // and prepare time is measured up to it.
        if (connectStartTime == 0) {
            connectStartTime = System.currentTimeMillis();
            int prepareRequestTime = (int) (connectStartTime - callStartTime);
            networkMetrics.setPrepareRequestTime(prepareRequestTime);

            if (Log.LOGSWITCH) {
                Log.d(TAG, mUrl + ":" + " connectionAcquired(): " + connectStartTime);
                Log.d(TAG, mUrl + ":" + " ===prepareRequestTime===: " + prepareRequestTime);
            }
        }

    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        if (delegate != null) {
            delegate.connectionReleased(call, connection);
        }
        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + "connectionReleased(): " + System.currentTimeMillis());
        }
    }

    @Override
    public void dnsEnd(Call call, String s, List<InetAddress> list) {
        super.dnsEnd(call, s, list);
        if (delegate != null) {
            delegate.dnsEnd(call, s, list);
        }
        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " dnsEnd(): " + System.currentTimeMillis());
        }
    }

    @Override
    public void dnsStart(Call call, String s) {
        dnsStartTime = System.currentTimeMillis();
        super.dnsStart(call, s);
        if (delegate != null) {
            delegate.dnsStart(call, s);
        }
        // Time from call start to the DNS lookup counts as prepare time; connectionAcquired sets
        // the same metric when no connect happens.
        int prepareRequestTime = (int) (dnsStartTime - callStartTime);
        networkMetrics.setPrepareRequestTime(prepareRequestTime);
        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " ===prepareRequest===: " + prepareRequestTime);
            Log.d(TAG, mUrl + ":" + " dnsStart(): " + dnsStartTime);
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        long requestBodyEndTime = System.currentTimeMillis();
        // The end of the request body becomes the base for first-package and response times.
        packageTime = requestBodyEndTime;
        lastEventTime = requestBodyEndTime;
        int requestBodyTime = (int) (requestBodyEndTime - requestBodyStartTime);
        if (delegate != null) {
            delegate.requestBodyEnd(call, byteCount);
        }
        networkMetrics.setRequestBodyTime(requestBodyTime);
        networkMetrics.setRequestBytes(byteCount);

        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " requestBodyEnd() " + requestBodyEndTime);
            Log.d(TAG, mUrl + ":" + " ===RequestBodyTime===: " + requestBodyTime);
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        requestBodyStartTime = System.currentTimeMillis();
        lastEventTime = requestBodyStartTime;
        // The body start also closes the header phase, overwriting the value requestHeadersEnd
        // stored.
        recordRequestHeadersTime(requestBodyStartTime);
        super.requestBodyStart(call);
        if (delegate != null) {
            delegate.requestBodyStart(call);
        }
        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " requestBodyStart(): " + lastEventTime);
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        long requestHeadersEndTime = System.currentTimeMillis();
        // For a request without a body this is the last request-side event.
        packageTime = requestHeadersEndTime;
        lastEventTime = requestHeadersEndTime;
        if (delegate != null) {
            delegate.requestHeadersEnd(call, request);
        }
        recordRequestHeadersTime(requestHeadersEndTime);

        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " requestHeadersEnd(): " + requestHeadersEndTime);
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        requestHeadersStartTime = System.currentTimeMillis();
        super.requestHeadersStart(call);
        if (delegate != null) {
            delegate.requestHeadersStart(call);
        }
        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " requestHeadersStart(): " + requestHeadersStartTime);
        }
        // Request headers starting means the connection is ready, so TCP time is computed here,
        // which also resets packageTime and lastEventTime.
        recordTcpTime(requestHeadersStartTime);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        // Response bytes are the body byte count OkHttp passes in, not a declared length.
        networkMetrics.setResponseBytes(byteCount);
        if (delegate != null) {
            delegate.responseBodyEnd(call, byteCount);
        }
        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " responseBodyEnd(): " + System.currentTimeMillis());
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);


        if (delegate != null) {
            delegate.responseBodyStart(call);
        }

        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " responseBodyStart(): " + System.currentTimeMillis());
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        if (delegate != null) {
            delegate.responseHeadersEnd(call, response);
        }

        int responseCode = response.code();
        String contentType = response.header("Content-Type");
        // The remote address comes from a response header named remoteAddress, not from the
        // socket, and is null when absent.
        String ipAddress = response.header("remoteAddress");

        //解析请求的X-MLAAS-AT
        String requestMlaastValue = response.request().header("X-MLAAS-AT");
        // The request's X-MLAAS-AT header is parsed for its "wl" entry, which is stored only when
        // non-empty.
        if (!TextUtils.isEmpty(requestMlaastValue)) {
            HashMap<String, String> map = parseQuery(requestMlaastValue);
            String wl = map.get("wl");
            if (!TextUtils.isEmpty(wl)) {
                networkMetrics.setWl(wl);
            }
        }

        //解析返回的X-MLAAS-AT
        String mlaastValue = response.header("X-MLAAS-AT");
        // The response header of the same name may carry "id" and "hit"; each is stored when
        // present, even if empty.
        if (!TextUtils.isEmpty(mlaastValue)) {
            HashMap<String, String> map = parseQuery(mlaastValue);
            String id = map.get("id");
            if (id != null) {
                networkMetrics.setMlaasId(id);
            }

            String hit = map.get("hit");
            if (hit != null) {
                networkMetrics.setMlaasHit(hit);
            }
        }


        String xApiRequestId = response.header("X-API-Request-Id");
        if (xApiRequestId != null) {
            networkMetrics.setApiRequestId(xApiRequestId);
        }

        // Content type and remote address are set even when null.
        networkMetrics.setContentType(contentType);
        networkMetrics.setStatusCode(responseCode);
        networkMetrics.setRemoteAddress(ipAddress);


        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " responseHeadersEnd(): " + System.currentTimeMillis());
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        long respanseHeaderStartTime = System.currentTimeMillis();
        packageTime = respanseHeaderStartTime;
        super.responseHeadersStart(call);
        if (delegate != null) {
            delegate.responseHeadersStart(call);
        }

        // First-package time is the wait from the last request-side event to the start of the
        // response headers, e.g. request written at 2000 and headers at 2150 give 150 ms.
        firstPackageTime = packageTime - lastEventTime;
        networkMetrics.setFirstPackageTime((int) firstPackageTime);
        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " responseHeadersStart(): " + packageTime);
            Log.d(TAG, mUrl + ":" + "===packageFirstTime===: " + firstPackageTime);
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        long secureConnectEndTime = System.currentTimeMillis();
        if (delegate != null) {
            delegate.secureConnectEnd(call, handshake);
        }
        // Overwritten at each handshake, so after several connect attempts the last handshake's
        // duration is kept.
        sslTime = secureConnectEndTime - secureConnectStartTime;
        networkMetrics.setSslTime((int) sslTime);
        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " secureConnectEnd(): " + secureConnectEndTime);
            Log.d(TAG, mUrl + ":" + "===sslTime===: " + sslTime);
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        secureConnectStartTime = System.currentTimeMillis();
        super.secureConnectStart(call);
        if (delegate != null) {
            delegate.secureConnectStart(call);
        }

        if (Log.LOGSWITCH) {
            Log.d(TAG, mUrl + ":" + " secureConnectStart(): " + secureConnectStartTime);
        }
    }
}
