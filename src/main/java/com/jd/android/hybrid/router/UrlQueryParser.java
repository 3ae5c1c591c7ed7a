/*
 * Extracts the query parameters of a URL string into a JSONObject whose values are URL-decoded
 * strings. parseParams is static and uses neither instance field.
 */
package com.jd.android.hybrid.router;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * URL 参数提取
 */
public final class UrlQueryParser {
    public Context context;
    public String value;

    public UrlQueryParser(Context context, String value) {
        this.context = context;
        this.value = value;
    }

    /**
     * 解析请求参数
     */
    public final static JSONObject parseParams(String url) {
        JSONObject params = new JSONObject();
        if (!url.contains("?")) {
            return params;
        }
        // Everything after the first question mark is taken, including any fragment. For example,
        // a?x=1#f gives x the value 1#f.
        String query = url.substring(url.indexOf("?") + 1);
        if (TextUtils.isEmpty(query)) {
            return params;
        }
        String[] paramsArray = query.split("&");
        String[] paramArray;
        for (String param : paramsArray) {
            // Pieces without an equals sign are skipped, and a= stores an empty string. For a=b=c
            // only b is kept. A repeated key overwrites the earlier value, and a pair that fails
            // to decode is dropped alone.
            if (param.contains("=")) {
                try {
                    paramArray = param.split("=");
                    if (paramArray.length >= 2) {
                        params.put(paramArray[0], URLDecoder.decode(paramArray[1], "utf-8"));
                    } else if (paramArray.length == 1) {
                        params.put(paramArray[0], "");
                    }
                } catch (Exception ignored) {

                }
            }
        }
        return params;
    }

}
