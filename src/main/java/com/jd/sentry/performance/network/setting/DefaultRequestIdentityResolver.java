package com.jd.sentry.performance.network.setting;

import java.util.Map;

/** The identity of a request is its URL without the query. */
public class DefaultRequestIdentityResolver implements RequestIdentityResolver {

    @Override
    public String generateRequestIdentity(String url, Map<String, String> params) {
        return url;
    }
}
