package com.weltetia.sdk.strategy;

import android.text.TextUtils;

import com.weltetia.sdk.talos.LogSdk;
import com.weltetia.sdk.talos.inner.config.ConfigData;

/**
 * The strategy sent by the strategy service: alc ("1" collect logs, "0" don't) and level.
 */
public class StrategyConfig {
    public String alc = "";
    public String level = "";

    /**
     * Applies alc to the running log SDK's strategy.
     */
    public void update() {
        ConfigData coreConfig = LogSdk.getConfig().getCoreConfig();
        if (coreConfig != null && !TextUtils.isEmpty(alc)) {
            coreConfig.strategy.enabled = "1".equals(alc);
        }
    }
}
