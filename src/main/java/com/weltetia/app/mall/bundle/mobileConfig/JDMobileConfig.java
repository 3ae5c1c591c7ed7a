/*
 * Holds the last fetched config tree and the listeners for it. init keeps the Builder and fetches
 * at once unless fetchDataWithInit was turned off. forceCheckUpdate sends through
 * ConfigRequestManager, whose callback calls onConfigFetched. That call replaces the whole tree
 * with one volatile write and then notifies the listeners on the main thread. getConfig and
 * getConfigs walk the tree by space, then config name, then key.
 */
package com.weltetia.app.mall.bundle.mobileConfig;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 移动配置：从网关的配置服务拉取应用的全部配置（空间 / 配置 / 键值），供 getConfig、getConfigs 查询，
 * 每次拉取成功后通知注册的监听。
 */
public class JDMobileConfig {

    private static final JDMobileConfig instance = new JDMobileConfig();

    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop is running
     * without a ConcurrentModificationException.
     */
    private final List<JDMoblieConfigListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * ConfigRequestManager reads this same object, so updateUserId changes the user sent by the
     * next request.
     */
    private Builder settings;
    private volatile JSONObject allConfig;

    public static JDMobileConfig getInstance() {
        return instance;
    }

    public void init(Builder builder) {
        settings = builder;
        if (builder.fetchDataWithInit) {
            forceCheckUpdate();
        }
    }

    public void registerListener(JDMoblieConfigListener listener) {
        // Null and duplicate registrations are ignored, so each listener is notified once per
        // fetch.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(JDMoblieConfigListener listener) {
        listeners.remove(listener);
    }

    /**
     * All configs of the last fetch, {space: {config name: {key: value}}}; null before the first one.
     */
    public JSONObject getAllConfig() {
        return allConfig;
    }

    public void updateUserId(String userId) {
        if (settings != null) {
            settings.userId = userId;
        }
    }

    /**
     * Fetches all configs now. False when init has not run, or the last request is less than a
     * minute ago.
     */
    public boolean forceCheckUpdate() {
        // Returns false before the throttle is consulted when init has not run.
        return settings != null && ConfigRequestManager.getInstance().request(settings);
    }

    /**
     * The key/values of one config; null when the fetched data has no such space or config.
     */
    public Map<String, String> getConfigs(String space, String configName) {
        // Reads the volatile field once, so both lookups use the same tree even if a fetch lands
        // in between.
        JSONObject all = allConfig;
        JSONObject spaceConfigs = all == null ? null : all.optJSONObject(space);
        JSONObject config = spaceConfigs == null ? null : spaceConfigs.optJSONObject(configName);
        if (config == null) {
            return null;
        }
        Map<String, String> values = new LinkedHashMap<>();
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // optString turns non-string values into text, e.g. 3 gives "3" and true gives "true".
            values.put(key, config.optString(key));
        }
        return values;
    }

    public String getConfig(String space, String configName, String key) {
        Map<String, String> values = getConfigs(space, configName);
        // Null both when the config is missing and when the key is absent from it.
        return values == null ? null : values.get(key);
    }

    void onConfigFetched(JSONObject configs) {
        allConfig = configs;
        // Listeners run on the main thread through a posted Runnable, after the new tree is
        // already visible to getConfig.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (JDMoblieConfigListener listener : listeners) {
                    listener.onConfigUpdate();
                }
            }
        });
    }

    public static class Builder {
        final Application application;
        String appId;
        String gatewayHost;
        String gatewayAppId;
        String gatewaySecret;
        String uuid;
        String userId;
        /**
         * True by default, so init fetches unless setFetchDataWithInit(false) is called.
         */
        boolean fetchDataWithInit = true;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /** The gateway's host[:port], without scheme. */
        public Builder setGatewayHost(String gatewayHost) {
            this.gatewayHost = gatewayHost;
            return this;
        }

        public Builder setGatewayAppId(String gatewayAppId) {
            this.gatewayAppId = gatewayAppId;
            return this;
        }

        public Builder setGatewaySecret(String gatewaySecret) {
            this.gatewaySecret = gatewaySecret;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setFetchDataWithInit(boolean fetchDataWithInit) {
            this.fetchDataWithInit = fetchDataWithInit;
            return this;
        }
    }
}
