/*
 * Builds and sends config requests for JDMobileConfig. request() is throttled by lastRequestTime,
 * builds a JSON body of app, user and device fields, signs it, and POSTs it asynchronously with
 * one shared OkHttpClient. The answer is handled on OkHttp's callback thread, and only a code of 0
 * passes its data to JDMobileConfig.onConfigFetched. setLastRequestTime moves the throttle point;
 * e.g. 0 allows the next request at once.
 */
package com.weltetia.app.mall.bundle.mobileConfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the config requests to the gateway's config service (functionId mobileConfig), at most one
 * a minute. The body is signed with the gateway secret (HMAC-SHA256, hex).
 */
public class ConfigRequestManager {

    private static final String TAG = "ConfigRequestManager";
    /**
     * Minimum gap between sends: 60,000 ms.
     */
    static final long MIN_INTERVAL = 60 * 1000L;
    private static final ConfigRequestManager instance = new ConfigRequestManager();

    /**
     * One client for all requests, so its connection pool and dispatcher are shared.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    private long lastRequestTime;

    public static ConfigRequestManager getInstance() {
        return instance;
    }

    public synchronized void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    /**
     * Synchronized with setLastRequestTime, so the check and the update of lastRequestTime cannot
     * interleave; the network call itself runs later, outside the lock.
     */
    synchronized boolean request(JDMobileConfig.Builder settings) {
        long now = System.currentTimeMillis();
        // E.g. a call 10,000 ms after the last send returns false; at 60,000 ms or more it goes
        // ahead.
        if (now - lastRequestTime < MIN_INTERVAL) {
            return false;
        }
        String body;
        String sign;
        try {
            JSONObject json = new JSONObject();
            json.put("appId", settings.appId);
            json.put("uuid", settings.uuid);
            // JSONObject.put with a null value removes the key, so an unset uuid or userId is left
            // out of the body.
            json.put("userId", settings.userId);
            json.put("platform", "android");
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("nettype", netType(settings.application));
            body = json.toString();
            // The signature covers the exact body bytes that are sent, so the body must not change
            // after this point.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(settings.gatewaySecret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte: the 32 bytes of HMAC-SHA256 give a
                // 64-character sign.
                hex.append(String.format("%02x", b));
            }
            sign = hex.toString();
        } catch (Exception e) {
            Log.w(TAG, "cannot build the config request", e);
            return false;
        }
        // The throttle moves only once the request is built, so a failed build does not block the
        // next attempt, while a failed send still counts.
        lastRequestTime = now;
        // Only gatewayAppId is URL-encoded; the sign is hex and needs no encoding.
        String url = "http://" + settings.gatewayHost + "/mobileConfig?appid=" + Uri.encode(settings.gatewayAppId) + "&sign=" + sign;
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8"))).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "config request failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    // A missing code reads as -1 and counts as refused.
                    if (result.optInt("code", -1) == 0) {
                        JSONObject data = result.optJSONObject("data");
                        // A success without a data object still notifies, with an empty config
                        // set.
                        JDMobileConfig.getInstance().onConfigFetched(data != null ? data : new JSONObject());
                    } else {
                        Log.w(TAG, "config request refused: " + result);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "bad config answer", e);
                } finally {
                    // Closing in finally frees the connection whether parsing succeeds or not.
                    response.close();
                }
            }
        });
        return true;
    }

    private static String netType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Any active network other than Wi-Fi counts as mobile, and no active network gives none.
        return info == null ? "none" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
