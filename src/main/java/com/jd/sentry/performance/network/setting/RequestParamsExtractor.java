/*
 * Splits the URL of a URLConnection request into its scheme, authority and path, and its parsed
 * query. The two static helpers are shared with RequestIdentityParser, which applies them to
 * OkHttp requests, so both clients give the identity resolver the same kind of inputs.
 */
package com.jd.sentry.performance.network.setting;

import com.jd.sentry.performance.network.instrumentation.UrlHelper;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/** The URL without query and the query parameters of a URLConnection request. */
public class RequestParamsExtractor {

    public String extractUrl(HttpURLConnection connection) {
        return withoutQuery(connection.getURL());
    }

    public Map<String, String> extractParams(HttpURLConnection connection) {
        return queryParams(connection.getURL());
    }

    static String withoutQuery(URL url) {
        return url.getProtocol() + "://" + url.getAuthority() + url.getPath();
    }

    static Map<String, String> queryParams(URL url) {
        try {
            return UrlHelper.parseQueryParams(url);
        } catch (UnsupportedEncodingException e) {
            // A parse failure gives an empty map that cannot be modified, instead of passing the
            // exception on.
            return Collections.emptyMap();
        }
    }
}
