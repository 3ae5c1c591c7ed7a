/*
 * Sends a signed form POST to the configured gateway and returns the response body as text.
 * sendRequest sorts the non-empty params plus the JSON body by key, joins their values with "&"
 * and signs that text with the static sign key. It then hands the params and the signature to
 * buildUrl. With a proxy host set, the request goes to the proxy and carries the real server host
 * in a Host header. Any failure or missing body yields an empty string.
 */
package com.jd.chappie.server;

import android.text.TextUtils;
import android.util.Log;

import com.jd.chappie.GatewayRequester;
import com.tencent.tinker.lib.util.TinkerLog;
import com.weltetia.net.download.HmacSigner;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 默认网关实现，遵照网关通信协议，签名使用key配置进行
 */
public final class DefaultGatewayRequester implements GatewayRequester {

    /**
     * Built lazily on the first sendRequest and reused after that; retries on connection failure
     * are turned off.
     */
    private OkHttpClient httpClient;

    /**
     * Builds host/endpoint?&k=v...&sign=... and URL-encodes each key and value; a pair whose
     * encoding throws is dropped.
     */
    private static String buildUrl(boolean isProxy, String endpoint, Map<String, Object> params, String signedK) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(isProxy ? "http://" : "");
        urlBuilder.append(isProxy ? ServerRequest.getProxyHost() : ServerRequest.getServerHost());
        urlBuilder.append("/");
        urlBuilder.append(endpoint);
        urlBuilder.append("?");
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                try {
                    String key = URLEncoder.encode(entry.getKey(), "utf-8");
                    String value = URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8");
                    urlBuilder.append("&");
                    urlBuilder.append(key);
                    urlBuilder.append("=");
                    urlBuilder.append(value);
                } catch (Exception e) {
                    // skip
                }
            }
        }
        // The signature is appended last and is not URL-encoded.
        urlBuilder.append("&sign=").append(signedK);
        return urlBuilder.toString();
    }

    @Override
    public String sendRequest(String endPoint, Map<String, Object> params, JSONObject data) {
        TinkerLog.e("DefaultGatewayRequester", String.valueOf(data));

        // A null or empty proxy host means the request goes directly to the server host.
        boolean isProxy = !TextUtils.isEmpty(ServerRequest.getProxyHost());
        // Ordering keys by String.compareTo fixes the order in which values are signed, e.g.
        // appid, build, client, so the same params always give the same text.
        Map<String, String> sortedParam = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String k = entry.getKey();
                String v = String.valueOf(entry.getValue());
                // A null value becomes the text "null" and is kept. Only truly empty values are
                // left out of the signature, yet they still reach the URL through buildUrl.
                if (!TextUtils.isEmpty(v)) {
                    sortedParam.put(k, v);
                }
            }
        }

        if (data != null) {
            // The JSON body is signed under the key "body", so it sorts in among the params.
            sortedParam.put("body", data.toString());
        }

        StringBuilder sortParamStr = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParam.entrySet()) {
            // Only values are joined, not keys: {a=1, body={...}, t=9} gives 1&{...}&9.
            sortParamStr.append(entry.getValue());
            sortParamStr.append("&");
        }
        // Removes the trailing "&"; when nothing was added, the text stays empty.
        if (sortParamStr.toString().endsWith("&")) {
            sortParamStr.setLength(sortParamStr.length() - 1);
        }
        String sigText = sortParamStr.toString();
        String signedKey = HmacSigner.hmacSha256(
                sigText.getBytes(Charset.forName("UTF-8")),
                ServerRequest.getSignKey().getBytes(Charset.forName("UTF-8"))
        );

        String url = buildUrl(isProxy, endPoint, params, signedKey);

        // The body is also sent as a form field named body, which is empty when data is null.
        FormBody formBody = new FormBody.Builder().add("body", data != null ? data.toString() : "").build();
        Request.Builder requestBuilder = new Request.Builder().url(url).post(formBody);
        if (isProxy) {
            try {
                requestBuilder.addHeader(
                        "host",
                        ServerRequest.getServerHost().replace("http://", "").replace("https://", "")
                );
            } catch (Throwable ignore) {
            }
        }
        Request request = requestBuilder.build();

        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().retryOnConnectionFailure(false).build();
        }
        try {
            // The body is returned whatever the HTTP status; only an exception or a null response
            // or body falls through to "".
            Response response = httpClient.newCall(request).execute();
            if (response != null) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    return responseBody.string();
                }
            }
        } catch (Throwable e) {
            Log.e("DefaultGatewayRequester", "request error", e);
            e.printStackTrace();
        }
        TinkerLog.d("DefaultGatewayRequester", "return 空串");
        return "";
    }
}
