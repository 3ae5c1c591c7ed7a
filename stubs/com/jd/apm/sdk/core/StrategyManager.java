/*
 * Stand-in for JD's APM report core (com.jd.apm.sdk.core), which no registry serves. It keeps the
 * InitConfig, fetches the monitoring strategy from the report server (GET shooter/strategy on the
 * gateway host), stores it where the Shooter strategies read it ("shooter_strategyInfo" preferences,
 * key "strategy") and tells the registered strategies; and it posts reports to the server
 * (shooter/report), which the local stand-in server stores.
 */
package com.jd.apm.sdk.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jd.apm.sdk.core.config.InitConfig;
import com.jd.sentry.strategy.SentryStrategy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StrategyManager {

    private static StrategyManager instance;
    private final List<SentryStrategy> strategies = new CopyOnWriteArrayList<SentryStrategy>();
    private volatile InitConfig config;
    private volatile boolean debug;

    public static synchronized StrategyManager getInstance() {
        if (instance == null) {
            instance = new StrategyManager();
        }
        return instance;
    }

    public boolean isInitialized() {
        return config != null;
    }

    public void init(final Application application, InitConfig config, boolean debug) {
        this.config = config;
        this.debug = debug;
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchStrategy(application);
            }
        }, "ApmStrategy").start();
    }

    private void fetchStrategy(Application application) {
        try {
            String strategy = request("shooter/strategy?appId=" + URLEncoder.encode(String.valueOf(config.getAppId()), "UTF-8"), null);
            application.getSharedPreferences("shooter_strategyInfo", Context.MODE_PRIVATE).edit().putString("strategy", strategy).commit();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (SentryStrategy strategy : strategies) {
                        strategy.onStrategyChanged();
                    }
                }
            });
        } catch (IOException e) {
            android.util.Log.e("ApmStrategy", "no strategy: " + e);
        }
    }

    public void addStrategy(SentryStrategy strategy) {
        strategies.add(strategy);
    }

    public void updateAccountId(String accountId) {
        if (config != null) {
            config.setAccountId(accountId);
        }
    }

    public void updateUuid(String uuid) {
        if (config != null) {
            config.setUuid(uuid);
        }
    }

    public InitConfig getConfig() {
        return config;
    }

    /** GET (body null) or POST a JSON body to the report server; the answer, or an IOException. */
    public String request(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + config.host(debug) + "/" + path).openConnection();
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    answer.write(buf, 0, n);
                }
                return answer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
