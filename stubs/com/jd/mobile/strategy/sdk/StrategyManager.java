/*
 * Stand-in for the strategy SDK (com.jd.mobile.strategy.sdk), which no registry serves: only the
 * members the app calls. It asks the strategy endpoint of the local stand-in server, at the base URL
 * of the app's console settings.
 */
package com.jd.mobile.strategy.sdk;

import com.jd.mobile.strategy.sdk.model.StrategyResult;
import com.weltetia.mpaas.demo.config.ConsoleConfig;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StrategyManager {
    private static final StrategyManager INSTANCE = new StrategyManager();
    private final OkHttpClient client = new OkHttpClient();

    public static StrategyManager getInstance() {
        return INSTANCE;
    }

    /** The strategy stored for this type and id, or null when the server cannot be asked. */
    public StrategyResult requestStrategy(String type, String id) {
        String url = ConsoleConfig.getInstance().getBaseUrl() + "strategy?type=" + type + "&id=" + id;
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            StrategyResult result = new StrategyResult();
            result.rt = json.optString("rt");
            result.ret = json.optString("ret");
            result.param = json.optString("param", null);
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
