/*
 * Small HTTP header helpers: a cached Accept-Language value built from the default locale, a
 * parameter lookup inside a semicolon-separated header, and a gzip check on an Accept-Encoding
 * string.
 */
package com.jd.sdk.h5.offline.lib.internal.download.util;

import android.text.TextUtils;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class HttpUtils {
    public static final TimeZone GMT_TIME_ZONE = TimeZone.getTimeZone("GMT");
    private static String cachedAcceptLanguage;

    public static String getAcceptLanguage() {
        // Built once and then reused, so later locale changes are not seen, while an empty result
        // is rebuilt on every call. Locale en_US gives en-US,en, and a locale without a country
        // gives just en.
        if (TextUtils.isEmpty(cachedAcceptLanguage)) {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            String country = locale.getCountry();

            StringBuilder acceptLanguageBuffer = new StringBuilder(language);
            if (!TextUtils.isEmpty(country)) {
                acceptLanguageBuffer.append('-');
                acceptLanguageBuffer.append(country);
                acceptLanguageBuffer.append(',');
                acceptLanguageBuffer.append(language);
            }
            cachedAcceptLanguage = acceptLanguageBuffer.toString();
        }
        return cachedAcceptLanguage;
    }

    public static String getHeaderParam(String header, String paramName, String nullValue) {
        if (TextUtils.isEmpty(header) || TextUtils.isEmpty(paramName)) {
            return nullValue;
        }
        // format: Content-Type: text/html; charset=UTF-8

        StringTokenizer tokenizer = new StringTokenizer(header, ";");
        while (tokenizer.hasMoreElements()) {
            String s = tokenizer.nextToken();
            int index = s.indexOf('=');
            // Skips segments that have no '=' or start with it. For text/html; charset=UTF-8 and
            // the name charset, the first matching key returns UTF-8, with any quotes left in
            // place.
            if (index <= 0) {
                continue;
            }
            String key = s.substring(0, index).trim();
            if (paramName.equalsIgnoreCase(key)) {
                String value = s.substring(index + 1).trim();
                return value;
            }
        }
        return nullValue;
    }

    public static boolean acceptsGzip(String acceptEncoding) {
        // Case-sensitive substring test, so x-gzip also matches.
        return acceptEncoding != null && acceptEncoding.contains("gzip");
    }
}
