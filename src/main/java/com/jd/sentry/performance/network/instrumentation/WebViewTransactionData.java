/*
 * Holds the timing and status figures for one WebView page load and flattens them into a string
 * map for reporting. A caller creates it with the page URL, fills the timings through setters,
 * then calls data2HashMap, which also stamps the current session id and occurrence time at that
 * moment. Times are plain longs that stay 0 until set, while statusCode starts at -1.
 */
package com.jd.sentry.performance.network.instrumentation;

import com.jd.sentry.Configuration;
import com.jd.sentry.performance.block.util.TimeUtil;
import com.jd.sentry.performance.network.HttpLibType;
import com.jd.sentry.util.SessionUtil;

import java.util.HashMap;

public class WebViewTransactionData {

    public String sessionId;//会话id
    public String webViewType = "webViewInfo";
    /**
     * typeId and chId default to the WebView module and item constants from Configuration and are
     * public, so callers may also write them directly.
     */
    public String typeId = Configuration.MODULE_WEBVIEW;//类型id
    public String chId = Configuration.ITEM_WEBVIEW;//子类型id

    /**
     * Full page URL as given; data2HashMap reports it unchanged under "url" and in trimmed form as
     * requestIdentity.
     */
    private String url;
    private HttpLibType libType;//网络请求类型
    private long dnsLookupTime;//dns查询时间
    private long tcpHandshakeTime;//tcp握手时间
    private long sslHandshakeTime;//https的ssl握手时间
    private long firstPackagedTime;//第一个包的时间
    private long remainingPackageTime;//剩余包的时间
    private long totalLoadingTime;//全文加载完成时间
    private long networkRequestTime;//网络请求总耗时
    private long domTime;//dom加载完时间
    private long domParseTime;//dom解析耗时
    private long domReadyTime;//dom资源加载完成时间
    private long domRemainingTime;//dom资源剩余耗时
    private long waitingTime;//等待时间
    private int statusCode;//状态码
    private int errorCode;//错误码
    private String networkType;
    /**
     * Only held for callers to read back; neither data2HashMap nor toString includes it.
     */
    private boolean isValideData;//判断数据有效性
    private String occurTime;//发送时间
    /**
     * The setter value is kept for getRequestIdentity only; the reported requestIdentity is always
     * rebuilt from url by toUrl.
     */
    private String requestIdentity;//请求标示（url）

    private String originData;//原始json数据

    /**
     * Every timing and errorCode start at 0, while statusCode starts at -1 so an unset status
     * differs from any real HTTP code; libType is fixed to Webview until setLibType changes it.
     */
    public WebViewTransactionData(String url) {
        this.url = url;
        libType = HttpLibType.Webview;
        dnsLookupTime = 0;
        tcpHandshakeTime = 0;
        sslHandshakeTime = 0;
        firstPackagedTime = 0;
        remainingPackageTime = 0;
        totalLoadingTime = 0;
        networkRequestTime = 0;
        domTime = 0;
        domParseTime = 0;
        domReadyTime = 0;
        domRemainingTime = 0;
        waitingTime = 0;
        statusCode = -1;
        errorCode = 0;
    }

    private String toUrl(String url) {
        int os = url.indexOf("?");
        if (os < 0) {
            os = url.indexOf(";");
            if (os < 0) {
                os = url.length();
            }
        }
        return url.substring(0, os);
    }

    /**
     * Numbers go through String.valueOf, so longs and ints arrive as decimal text such as "0" or
     * "-1".
     */
    public HashMap<String, String> data2HashMap() {
        HashMap<String, String> map = new HashMap<>();

        // sessionId is refreshed from SessionUtil on every call, overwriting any value given to
        // setSessionId.
        sessionId = SessionUtil.getSessionId();
        try {

            map.put("sessionId", sessionId);
            map.put("webViewType", webViewType);
            map.put("typeId", typeId);
            map.put("chId", chId);
            map.put("url", url);
            map.put("libType", String.valueOf(libType));
            map.put("dnsLookupTime", String.valueOf(dnsLookupTime));
            map.put("tcpHandshakeTime", String.valueOf(tcpHandshakeTime));
            map.put("sslHandshakeTime", String.valueOf(sslHandshakeTime));
            // The map key is firstPackageTime, not the field name firstPackagedTime.
            map.put("firstPackageTime", String.valueOf(firstPackagedTime));
            map.put("totalLoadingTime", String.valueOf(totalLoadingTime));
            map.put("remainingPackageTime", String.valueOf(remainingPackageTime));
            map.put("networkRequestTime", String.valueOf(networkRequestTime));
            map.put("domTime", String.valueOf(domTime));
            map.put("domParseTime", String.valueOf(domParseTime));
            map.put("domReadyTime", String.valueOf(domReadyTime));
            map.put("domRemainingTime", String.valueOf(domRemainingTime));
            map.put("waitingTime", String.valueOf(waitingTime));
            map.put("statusCode", String.valueOf(statusCode));
            map.put("errorCode", String.valueOf(errorCode));
            // A null networkType becomes the text "null" here, whereas originData below goes in as
            // a real null value.
            map.put("networkType", String.valueOf(networkType));
            // Taken from TimeUtil at the moment of flattening, not from the occurTime field.
            map.put("occurTime", TimeUtil.getOccurTime());
            // If url is null, toUrl throws, the catch prints it, and the map is returned without
            // requestIdentity and originData.
            map.put("requestIdentity", toUrl(url));
            map.put("originData", originData);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public String getChId() {
        return chId;
    }

    public long getDomParseTime() {
        return domParseTime;
    }

    public long getDomReadyTime() {
        return domReadyTime;
    }

    public long getDomRemainingTime() {
        return domRemainingTime;
    }

    public long getDomTime() {
        return domTime;
    }

    /**
     * The DNS getter and setter are named DomainLookupTime but read and write dnsLookupTime.
     */
    public long getDomainLookupTime() {
        return dnsLookupTime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getFirstPackagedTime() {
        return firstPackagedTime;
    }

    public HttpLibType getLibType() {
        return libType;
    }

    public long getNetworkRequestTime() {
        return networkRequestTime;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOriginData() {
        return originData;
    }

    /**
     * Remaining package time is exposed as RemainingPackagedTime in both accessors.
     */
    public long getRemainingPackagedTime() {
        return remainingPackageTime;
    }

    public String getRequestIdentity() {
        return requestIdentity;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getSslHandshakeTime() {
        return sslHandshakeTime;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getTcpHandshakeTime() {
        return tcpHandshakeTime;
    }

    public long getTotalLoadingTime() {
        return totalLoadingTime;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getUrl() {
        return url;
    }

    public long getWaitingTime() {
        return waitingTime;
    }

    public String getWebviewType() {
        return webViewType;
    }

    /**
     * Returns the flag last given to setValideData, false by default.
     */
    public boolean isValideData() {
        return isValideData;
    }

    public void setChId(String chId) {
        this.chId = chId;
    }

    public void setDomParseTime(long domParseTime) {
        this.domParseTime = domParseTime;
    }

    public void setDomReadyTime(long domReadyTime) {
        this.domReadyTime = domReadyTime;
    }

    public void setDomRemainingTime(long domRemainingTime) {
        this.domRemainingTime = domRemainingTime;
    }

    public void setDomTime(long domTime) {
        this.domTime = domTime;
    }

    public void setDomainLookupTime(long dnsLookupTime) {
        this.dnsLookupTime = dnsLookupTime;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setFirstPackagedTime(long firstPackagedTime) {
        this.firstPackagedTime = firstPackagedTime;
    }

    public void setLibType(HttpLibType libType) {
        this.libType = libType;
    }

    public void setNetworkRequestTime(long networkRequestTime) {
        this.networkRequestTime = networkRequestTime;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOriginData(String originData) {
        this.originData = originData;
    }

    public void setRemainingPackagedTime(long remainingPackageTime) {
        this.remainingPackageTime = remainingPackageTime;
    }

    public void setRequestIdentity(String requestIdentity) {
        this.requestIdentity = requestIdentity;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSslHandshakeTime(long sslHandshakeTime) {
        this.sslHandshakeTime = sslHandshakeTime;
    }

    public void setStatusCode(int strStatusCode) {
        this.statusCode = strStatusCode;
    }

    public void setTcpHandshakeTime(long tcpHandshakeTime) {
        this.tcpHandshakeTime = tcpHandshakeTime;
    }

    public void setTotalLoadingTime(long totalLoadingTime) {
        this.totalLoadingTime = totalLoadingTime;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValideData(boolean valideData) {
        isValideData = valideData;
    }

    public void setWaitingTime(long waitingTime) {
        this.waitingTime = waitingTime;
    }

    /**
     * webViewType starts as "webViewInfo"; changing it alters both the map entry and toString
     * output.
     */
    public void setWebviewType(String webviewType) {
        this.webViewType = webviewType;
    }

    /**
     * Reads the fields as they stand, so sessionId is whatever was last stored, and libType,
     * isValideData, occurTime, requestIdentity and originData do not appear.
     */
    @Override
    public String toString() {
        return "WebViewData{" +
                "sessionId='" + sessionId + '\'' +
                ", webViewType='" + webViewType + '\'' +
                ", typeId='" + typeId + '\'' +
                ", chId='" + chId + '\'' +
                ", url='" + url + '\'' +
                ", webViewType=" + webViewType +
                ", dnsLookupTime=" + dnsLookupTime +
                ", tcpHandshakeTime=" + tcpHandshakeTime +
                ", sslHandshakeTime=" + sslHandshakeTime +
                ", firstPackagedTime=" + firstPackagedTime +
                ", remainingPackageTime=" + remainingPackageTime +
                ", totalLoadingTime=" + totalLoadingTime +
                ", networkRequestTime=" + networkRequestTime +
                ", domTime=" + domTime +
                ", domParseTime=" + domParseTime +
                ", domReadyTime=" + domReadyTime +
                ", domRemainingTime=" + domRemainingTime +
                ", waitingTime=" + waitingTime +
                ", statusCode=" + statusCode +
                ", errorCode=" + errorCode +
                ", networkType=" + networkType +
                '}';
    }
}
