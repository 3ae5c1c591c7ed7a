/*
 * Requests a strategy result from StrategyManager and turns its param JSON into a StrategyConfig.
 * notifyStrategyChange only marks the cached result stale, and the next getConfigJson or isSuccess
 * call requests it again. loadConfig parses only when the JSON changed.
 */
package com.weltetia.sdk.strategy;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mobile.strategy.sdk.StrategyManager;
import com.jd.mobile.strategy.sdk.model.StrategyResult;
import com.jd.mobile.strategy.sdk.notify.StrategyNotifier.StrategyListener;
import com.weltetia.sdk.log.LogCore;

import org.json.JSONObject;

public class StrategyReceiver implements StrategyListener {

    private StrategyConfig config;
    /**
     * Param JSON from the last parse that completed. It stays null until one succeeds.
     */
    private String lastConfigJson;
    private StrategyResult response;
    /**
     * Change notifications set this flag, and the first accessor that requests the strategy again
     * clears it.
     */
    private boolean stale = false;

    public StrategyReceiver() {
        response = StrategyManager.getInstance().requestStrategy("1", "3");
        if (LogCore.isDebugMode()) {
            Log.w("receiveData", response != null ? "requestStrategy: rt:" + response.rt + ", ret:" + response.ret + ", param:" + response.param : "requestStrategy: null");
        }
    }

    private String getConfigJson() {
        if (stale) {
            response = StrategyManager.getInstance().requestStrategy("1", "3");
            stale = false;
        }
        return response != null ? response.param : null;
    }

    /**
     * 是否请求策略成功
     */
    public boolean isSuccess() {
        if (stale) {
            response = StrategyManager.getInstance().requestStrategy("1", "3");
            stale = false;
        }
        return response != null ? TextUtils.equals(response.ret, "1") : false;
    }

    public StrategyConfig loadConfig() {
        String configJson = getConfigJson();

        if (lastConfigJson == null || !TextUtils.equals(lastConfigJson, configJson)) {
            // Empty JSON or a ret other than "1" keeps the previous config. getConfigJson has
            // already cleared stale, so isSuccess checks the same response.
            if (!TextUtils.isEmpty(configJson) && isSuccess()) {
                try {
                    JSONObject jsonObject = new JSONObject(configJson);

                    config = new StrategyConfig();
                    config.alc = jsonObject.optString("alc", "");
                    config.level = jsonObject.optString("level", "");
                    config.update();
                    lastConfigJson = configJson;
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        }

        // A default StrategyConfig is returned while no usable strategy exists, so callers never
        // receive null.
        if (config == null) config = new StrategyConfig();

        return config;
    }

    @Override
    public void notifyStrategyChange() {
        stale = true;
    }

}
