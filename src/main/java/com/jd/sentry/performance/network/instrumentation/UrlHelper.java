/*
 * String helpers for the monitor that pull host names out of address objects and URLs, decode
 * query strings and recognise the usual web ports; failures give empty strings instead of
 * exceptions, except in query parsing.
 */
package com.jd.sentry.performance.network.instrumentation;

import android.text.TextUtils;

import com.jd.sentry.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlHelper {

    public static final String DEFAULT_KEY = "a";

    private UrlHelper() {

    }

    public static String parseHost(Serializable url) {
        if (url == null) return "";
        try {
            String[] tmpAry = url.toString().split("/");
            if (tmpAry != null && tmpAry.length == 2) {
                if (!TextUtils.isEmpty(tmpAry[0])) {
                    return tmpAry[0];
                } else {
                    if (tmpAry[1] != null) {
                        if (url instanceof InetSocketAddress && tmpAry[1].contains(":")) {
                            return tmpAry[1].substring(0, tmpAry[1].lastIndexOf(":"));
                        } else {
                            return tmpAry[1];
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String extractHost(String url) {
        if (url == null) return "";
        try {
            // java.net.URL needs a known protocol, so a bare "h.test/path" throws here and the
            // method returns "".
            URL tmpUrl = new URL(url);
            return tmpUrl.getHost();
        } catch (Exception e) {
            if (Log.LOGSWITCH) {
                Log.e("getHostFromUrl is error:" + e.getMessage() + ", url:" + url);
            }
            return "";
        }
    }

    public static Map<String, String> parseQueryParams(URL url) throws UnsupportedEncodingException {
        Map<String, String> queryParams = new LinkedHashMap<>();
        String query = url.getQuery();
        if (!TextUtils.isEmpty(query)) {
            // Pairs without "=" are dropped, a later duplicate key overwrites an earlier one, and
            // only the first "=" splits, so "k=a=b" maps k to "a=b"; insertion order is kept by
            // the LinkedHashMap.
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                if (idx >= 0) {
                    queryParams.put(URLDecoder.decode(pair.substring(0, idx),
                                        "UTF-8"),
                                    URLDecoder.decode(pair.substring(idx + 1),
                                        "UTF-8"));
                }
            }
        }
        return queryParams;
    }

    public static boolean isDefaultPort(int port) {
        // Only the number is checked, not the scheme, so 443 counts as default even for a plain
        // HTTP URL.
        return port == 80 || port == 443;
    }

    //将url剥成hostname
    public static String getHostOnly(Serializable url){
        // Unlike parseHost this always takes the part after the slash, the address literal;
        // lastIndexOf removes only the trailing port, so colons inside an IPv6 literal stay.
        if (url == null) return "";
        try {
            String[] tmpAry = url.toString().split("/");
            if (tmpAry != null && tmpAry.length == 2) {
                if (!TextUtils.isEmpty(tmpAry[1])) {
                    String host = tmpAry[1];
                    if (url instanceof InetSocketAddress && host.contains(":")) {
                        return host.substring(0, host.lastIndexOf(":"));
                    } else {
                        return host;
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
}
