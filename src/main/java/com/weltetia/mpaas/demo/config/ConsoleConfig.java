package com.weltetia.mpaas.demo.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltetia.mpaas.demo.utils.ContextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The console settings of the demo: the app key and secret (saved by SettingActivity, used from the
 * next start on) and the gateway's base URL and host. Defaults come from assets/console.properties.
 */
public class ConsoleConfig {

    private static final String PREFS = "console_config";
    private static ConsoleConfig instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final String appKey;
    private final String appSecret;
    private final String baseUrl;
    private final String host;

    private ConsoleConfig(Context context) {
        Properties defaults = new Properties();
        try (InputStream in = context.getAssets().open("console.properties")) {
            defaults.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("assets/console.properties is missing", e);
        }
        this.context = context;
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        appKey = preferences.getString("appKey", defaults.getProperty("appKey"));
        appSecret = preferences.getString("appSecret", defaults.getProperty("appSecret"));
        baseUrl = defaults.getProperty("baseUrl");
        host = defaults.getProperty("host");
    }

    public static synchronized ConsoleConfig getInstance() {
        // Made again when the application context changes (a new test's application).
        if (instance == null || instance.context != ContextUtils.getContext()) {
            instance = new ConsoleConfig(ContextUtils.getContext());
        }
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /** Stores the keys for the next start; false when they could not be written. */
    public boolean saveKeys(String appKey, String appSecret) {
        return preferences.edit().putString("appKey", appKey).putString("appSecret", appSecret).commit();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getHost() {
        return host;
    }
}
