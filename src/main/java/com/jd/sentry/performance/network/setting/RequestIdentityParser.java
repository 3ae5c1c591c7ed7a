package com.jd.sentry.performance.network.setting;

import java.util.Map;

import okhttp3.Request;

/** The URL without query and the query parameters of an OkHttp request. */
public class RequestIdentityParser {

    public String resolveUrl(Request request) {
        return RequestParamsExtractor.withoutQuery(request.url().url());
    }

    public Map<String, String> resolveParams(Request request) {
        return RequestParamsExtractor.queryParams(request.url().url());
    }
}
