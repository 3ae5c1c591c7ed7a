package com.jd.sentry.performance.network;

/** The HTTP stack a network record came from. */
public enum HttpLibType {
    OkHttp, URLConnection, Webview
}
