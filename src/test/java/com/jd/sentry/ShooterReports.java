package com.jd.sentry;

import android.app.Application;

import com.jd.sentry.report.startup.StartUpUploader;
import com.weltetia.mpaas.demo.config.ConsoleConfig;
import com.weltetia.mpaas.demo.systems.shooter.SentryInitializer;
import com.weltetia.mpaas.demo.utils.ContextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import localserver.LocalServer;

/**
 * Starts the SDK as the app does, for each test's new Application (the SDK keeps its state for the
 * process, so it is reset first), and finds the records that reached the local report server.
 */
public final class ShooterReports {

    private ShooterReports() {
    }

    public static void reset() throws Exception {
        set(Sentry.class, "sentryConfig", null);
        set(Sentry.class, "hasInitilize", false);
        set(Sentry.class, "hasInitLifecycle", false);
        set(com.jd.apm.sdk.core.StrategyManager.class, "instance", null);
        set(StartUpUploader.class, "instance", null);
        set(SentryTimeWatcher.class, "mainFocusTime", -1L);
    }

    public static void start(Application app) throws Exception {
        reset();
        LocalServer.start();
        ContextUtils.init(app);
        SentryInitializer.initSentry(app);
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Sets the strategy that the report server hands out. */
    public static void serveStrategy(String json) throws Exception {
        LocalServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + ConsoleConfig.getInstance().getHost() + "/shooter/strategy").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        c.getResponseCode();
        c.disconnect();
    }

    /** The latest record of item chId whose key holds value, waiting (and running the main thread) up to 10 s. */
    public static JSONObject awaitRecord(String chId, String key, String value) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            List<String> received = LocalServer.start().received("/shooter/report");
            for (int m = received.size() - 1; m >= 0; m--) {
                JSONObject message = new JSONObject(received.get(m));
                JSONArray data = message.getJSONArray("data");
                for (int i = 0; chId.equals(message.optString("chId")) && i < data.length(); i++) {
                    if (data.getJSONObject(i).optString(key).contains(value)) {
                        return data.getJSONObject(i);
                    }
                }
            }
        }
        throw new AssertionError("no report of item " + chId + " with " + key + " " + value);
    }
}
