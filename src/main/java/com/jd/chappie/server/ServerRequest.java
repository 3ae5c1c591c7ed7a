/*
 * Shared base for gateway calls. It holds static connection settings (server host, proxy host,
 * partner, app id, sign key) that DefaultGatewayRequester reads. It also builds the two pieces
 * each request sends. buildQueryParams gives the device and app-version query map. buildSignedJson
 * gives the JSON body with app key, user id, API level and a sign value. Subclasses supply only
 * the endpoint name.
 */
package com.jd.chappie.server;

import android.os.Build;
import android.util.Base64;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.jd.chappie.config.AppConfig;
import com.jd.chappie.config.app.AppUtils;
import com.jd.chappie.util.AesCipher;
import com.jd.chappie.util.BaseRequest;

/**
 * 服务接口公用类
 */
public abstract class ServerRequest extends BaseRequest {

    /**
     * Also sent as the Host header when a proxy host is set.
     */
    private static String serverHost;
    private static String proxyHost;
    private static String partner;
    private static String appId;
    /**
     * Key for the HMAC that DefaultGatewayRequester computes over the sorted params.
     */
    private static String signKey;
    private static final byte[] zeroIv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static void setPartner(String partner) {
        ServerRequest.partner = partner;
    }

    public static String getPartner() {
        return partner;
    }

    public static void setServerHost(String serverHost) {
        ServerRequest.serverHost = serverHost;
    }

    public static String getServerHost() {
        return serverHost;
    }

    public static void setProxyHost(String proxyHost) {
        ServerRequest.proxyHost = proxyHost;
    }

    public static String getProxyHost() {
        return proxyHost;
    }

    public static void setAppId(String appId) {
        ServerRequest.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setSignKey(String signKey) {
        ServerRequest.signKey = signKey;
    }

    public static String getSignKey() {
        return signKey;
    }

    /**
     * Subclasses return their configured endpoint or a built-in default.
     */
    protected abstract String getEndpoint();

    protected static Map<String, Object> buildQueryParams() {
        Map<String, Object> params = new HashMap<>();
        Pair<String, Integer> versionPair = AppUtils.getVersionPair();
        // Without a version pair the map is empty, so the URL carries only the sign.
        if (versionPair == null) {
            return params;
        }
        params.put("appid", appId);
        // A timestamp in milliseconds, sent as text, so the signed text changes on every call.
        params.put("t", String.valueOf(System.currentTimeMillis()));
        params.put("client", "android");
        params.put("clientVersion", versionPair.first);
        params.put("build", String.valueOf(versionPair.second));
        params.put("uuid", AppConfig.uuid);
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("partner", partner);
        params.put("d_brand", Build.BRAND);
        params.put("d_model", Build.MODEL);
        return params;
    }

    protected static JSONObject buildSignedJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("appKey", AppConfig.appKey);
            data.put("userId", AppConfig.userId);
            Pair<String, Integer> versionPair = AppUtils.getVersionPair();
            // Both the key and the signed text use the platform default charset.
            byte[] secret = AppConfig.secret.getBytes();
            // The signed text is appKey, uuid, version name and version code joined with no
            // separator, e.g. "k", "u", "1.0" and 5 give "ku1.05".
            StringBuilder signData = new StringBuilder();
            signData.append(AppConfig.appKey);
            signData.append(AppConfig.uuid);
            signData.append(versionPair.first);
            signData.append(versionPair.second);
            // The cipher output is Base64-encoded with NO_WRAP, so no line breaks enter the JSON.
            String encrypt = Base64.encodeToString(
                    AesCipher.encrypt(signData.toString().getBytes(), secret, zeroIv), Base64.NO_WRAP);
            data.put("sign", encrypt);
            data.put("apiLevel", Build.VERSION.SDK_INT);
        } catch (Throwable t) {
            t.printStackTrace();
            // Any failure, including a null version pair or a null secret, is rethrown unchecked;
            // the callers' catch blocks turn it into upload failure or onNoData.
            throw new IllegalStateException(t);
        }
        return data;
    }
}
