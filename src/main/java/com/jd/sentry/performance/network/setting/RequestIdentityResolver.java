package com.jd.sentry.performance.network.setting;

import java.util.Map;

/**
 * Names the API a request calls, from its URL without query and its query parameters; an empty
 * result leaves the full URL as the identity.
 */
public interface RequestIdentityResolver {

    String generateRequestIdentity(String url, Map<String, String> params);
}
