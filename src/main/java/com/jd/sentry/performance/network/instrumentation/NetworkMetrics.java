/*
 * Collects the measures of one HTTP request through setters, then turns them into a
 * NetworkTransaction whose report map holds every field as a string. end first fills any DNS, TCP,
 * TLS, connect address and first-package value still unset from TimingCache by host, then stamps
 * the end time and builds. endTransaction and buildTransaction skip those lookups. The complete
 * flag is set when a build starts, and only end refuses a second build, returning null.
 */
package com.jd.sentry.performance.network.instrumentation;

import com.jd.lib.report.core.util.NetworkUtils;
import com.jd.sentry.Configuration;
import com.jd.sentry.Sentry;
import com.jd.sentry.performance.block.util.TimeUtil;
import com.jd.sentry.performance.network.HttpLibType;
import com.jd.sentry.performance.network.monitor.TimingCache;
import com.jd.sentry.util.SessionUtil;

import java.util.HashMap;

/**
 * The measures of one HTTP request, times in ms. A record is complete once a transaction is built
 * from it, so it is reported at most once through the paths that check isComplete.
 */
public class NetworkMetrics {

    private String url;
    private String method;
    private String host;
    private String requestIdentity;
    private String contentType;
    private String remoteAddress;
    private String cdnRemoteAddress;
    private String connectAddress;
    private String wl;
    private String mlaasId;
    private String mlaasHit;
    private String apiRequestId;
    private String errorMessage;
    /**
     * Stays 0 until a response sets it; isError counts only 400 and above, so 0 is not an error.
     */
    private int statusCode;
    /**
     * Phase times in ms; 0 means unknown, which is what lets end fill them from TimingCache.
     */
    private int dnsTime;
    private int tcpTime;
    private int sslTime;
    private int firstPackageTime;
    private int responseTime;
    private int requestBodyTime;
    private int requestHeadersTime;
    private int prepareRequestTime;
    /**
     * Wall-clock ms: startTime from NetworkInstrumentation, endTime from end or endTransaction; an
     * endTime of 0 makes totalTime 0.
     */
    private long startTime;
    private long endTime;
    private long bytesReceived;
    private long bytesSent;
    private long responseBytes;
    private long requestBytes;
    private HttpLibType httpLibType;
    /**
     * Volatile, so isComplete on another thread sees a completion made by a build.
     */
    private volatile boolean complete;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setRequestIdentity(String requestIdentity) {
        this.requestIdentity = requestIdentity;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setRemoteAddress(String remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public void setCdnRemoteAddress(String cdnRemoteAddress) {
        this.cdnRemoteAddress = cdnRemoteAddress;
    }

    public void setConnectAddress(String connectAddress) {
        this.connectAddress = connectAddress;
    }

    public void setWl(String wl) {
        this.wl = wl;
    }

    public void setMlaasId(String mlaasId) {
        this.mlaasId = mlaasId;
    }

    public void setMlaasHit(String mlaasHit) {
        this.mlaasHit = mlaasHit;
    }

    public void setApiRequestId(String apiRequestId) {
        this.apiRequestId = apiRequestId;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setDnsTime(int dnsTime) {
        this.dnsTime = dnsTime;
    }

    public void setTcpTime(int tcpTime) {
        this.tcpTime = tcpTime;
    }

    public void setSslTime(int sslTime) {
        this.sslTime = sslTime;
    }

    public void setFirstPackageTime(int firstPackageTime) {
        this.firstPackageTime = firstPackageTime;
    }

    public void setResponseTime(int responseTime) {
        this.responseTime = responseTime;
    }

    public void setRequestBodyTime(int requestBodyTime) {
        this.requestBodyTime = requestBodyTime;
    }

    public void setRequestHeadersTime(int requestHeadersTime) {
        this.requestHeadersTime = requestHeadersTime;
    }

    public void setPrepareRequestTime(int prepareRequestTime) {
        this.prepareRequestTime = prepareRequestTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public void setResponseBytes(long responseBytes) {
        this.responseBytes = responseBytes;
    }

    public void setRequestBytes(long requestBytes) {
        this.requestBytes = requestBytes;
    }

    public void setHttpLibType(HttpLibType httpLibType) {
        this.httpLibType = httpLibType;
    }

    public boolean isComplete() {
        return complete;
    }

    /** An exception was recorded, or the server answered 400 or above. */
    public boolean isError() {
        // E.g. a 404 with no message is an error, and so is a 200 that carries a message from
        // recordException.
        return errorMessage != null || statusCode >= 400;
    }

    /**
     * Completes the record now, with the DNS, TCP, TLS and first-package times that the socket
     * hooks left in TimingCache for its host; null when it was complete already.
     */
    public NetworkTransaction end() {
        // A second end returns null and skips the TimingCache lookups, so a caller can tell it
        // apart from a fresh transaction.
        if (complete) {
            return null;
        }
        // Values the HTTP stack already set take precedence; only unset ones (0 or null) are taken
        // from TimingCache for this host.
        if (dnsTime == 0) {
            dnsTime = TimingCache.consumeDnsTime(host);
        }
        if (tcpTime == 0) {
            tcpTime = TimingCache.consumeTcpTime(host);
        }
        if (sslTime == 0) {
            sslTime = TimingCache.consumeHandshakeTime(host);
        }
        if (connectAddress == null) {
            connectAddress = TimingCache.getTcpHostName(host);
        }
        // host and contains are checked first so that the get below isn't reached for a host
        // without a tracker entry.
        if (firstPackageTime == 0 && host != null && TimingCache.getPackageTracker().contains(host)) {
            firstPackageTime = TimingCache.getPackageTracker().get(host).getFirstPackageTime();
        }
        return endTransaction(System.currentTimeMillis());
    }

    /**
     * Completes the record with a time the caller supplies and without TimingCache lookups; unlike
     * end, it doesn't look at complete before building.
     */
    public NetworkTransaction endTransaction(long time) {
        endTime = time;
        return buildTransaction();
    }

    public NetworkTransaction buildTransaction() {
        // Set before the map is built, so the record is complete even if building fails partway.
        complete = true;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("typeId", Configuration.MODULE_NETWORK);
        data.put("chId", Configuration.ITEM_NETWORK);
        data.put("occurTime", TimeUtil.getOccurTime());
        data.put("sessionId", SessionUtil.getSessionId());
        // String.valueOf turns a null lib type into the text "null", while null strings below stay
        // null values in the map.
        data.put("libType", String.valueOf(httpLibType));
        // Without an Application the network type is stored as null and not looked up.
        data.put("networkType", Sentry.getApplication() == null ? null : NetworkUtils.getNetworkType(Sentry.getApplication()));
        data.put("url", url);
        data.put("method", method);
        data.put("host", host);
        data.put("requestIdentity", requestIdentity);
        data.put("contentType", contentType);
        data.put("remoteAddress", remoteAddress);
        data.put("cdnRemoteAddress", cdnRemoteAddress);
        data.put("connectAddress", connectAddress);
        data.put("wl", wl);
        data.put("mlaasId", mlaasId);
        data.put("mlaasHit", mlaasHit);
        data.put("apiRequestId", apiRequestId);
        data.put("errorMessage", errorMessage);
        data.put("statusCode", String.valueOf(statusCode));
        data.put("dnsTime", String.valueOf(dnsTime));
        data.put("tcpTime", String.valueOf(tcpTime));
        data.put("sslTime", String.valueOf(sslTime));
        data.put("firstPackageTime", String.valueOf(firstPackageTime));
        data.put("responseTime", String.valueOf(responseTime));
        data.put("requestBodyTime", String.valueOf(requestBodyTime));
        data.put("requestHeadersTime", String.valueOf(requestHeadersTime));
        data.put("prepareRequestTime", String.valueOf(prepareRequestTime));
        data.put("startTime", String.valueOf(startTime));
        // 0 when no end time was set; e.g. start 1000 and end 1350 give 350.
        data.put("totalTime", String.valueOf(endTime == 0 ? 0 : endTime - startTime));
        data.put("bytesReceived", String.valueOf(bytesReceived));
        data.put("bytesSent", String.valueOf(bytesSent));
        data.put("responseBytes", String.valueOf(responseBytes));
        data.put("requestBytes", String.valueOf(requestBytes));
        return new NetworkTransaction(url, errorMessage, data);
    }
}
