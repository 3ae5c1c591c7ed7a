package com.weltetia.app.mall.bundle.mobileConfig;

/**
 * Told on the main thread each time a fetch has brought new configs.
 */
public interface JDMoblieConfigListener {
    void onConfigUpdate();
}
