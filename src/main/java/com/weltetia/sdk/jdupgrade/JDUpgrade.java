/*
 * Asks an upgrade server whether a newer build of the app exists and, if so, shows a dialog on the
 * screen in front. init must run first: it registers ActivityTracker, which keeps currentActivity,
 * builds the check URL and makes the HTTP client. limitedCheckAndPop sends the installed
 * versionCode asynchronously, records the time of each answer with code 0 in the "jdupgrade"
 * preferences, and after that answer does not ask again until CHECK_INTERVAL has passed. The
 * dialog and the listener run on the main thread, with the Activity current at that moment.
 */
package com.weltetia.sdk.jdupgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 升级检查：向升级服务查询应用的最新版本，比当前版本新时在当前页面弹窗提示（更新 / 以后再说）。
 */
public final class JDUpgrade {

    private static final String TAG = "JDUpgrade";
    /** limitedCheckAndPop asks the server at most once in this time. */
    static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String KEY_LAST_CHECK = "lastCheckTime";

    private static Application application;
    private static String checkUrl;
    private static Activity currentActivity;
    private static OkHttpClient httpClient;

    private JDUpgrade() {
    }

    /**
     * Told on the main thread whether the server has a newer version; not called when the check is
     * skipped by the limit or fails.
     */
    public interface UpgradeListener {
        void onChecked(boolean hasNewVersion);
    }

    /**
     * @param baseUrl the upgrade server, ending with '/'
     */
    public static void init(Application app, String baseUrl, String appKey) {
        // A tracker is registered only for a new Application; every init still rebuilds the URL
        // and the client.
        if (application != app) {
            app.registerActivityLifecycleCallbacks(new ActivityTracker());
        }
        application = app;
        // Uri.encode escapes the key for the query, e.g. "a b" becomes "a%20b".
        checkUrl = baseUrl + "upgrade/check?appKey=" + Uri.encode(appKey);
        httpClient = new OkHttpClient();
    }

    /**
     * Asks for the latest version unless the last answer came less than CHECK_INTERVAL ago, and pops
     * the upgrade dialog on the current screen when that version is newer than the installed one.
     */
    public static void limitedCheckAndPop(final UpgradeListener listener) {
        if (application == null) {
            Log.w(TAG, "JDUpgrade.init() not called, skip the check");
            return;
        }
        final SharedPreferences prefs = application.getSharedPreferences("jdupgrade", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // A check never answered reads as time 0, so the first call asks.
        if (now - prefs.getLong(KEY_LAST_CHECK, 0) < CHECK_INTERVAL) {
            return;
        }
        // 0 when the package can't be read, so any positive server versionCode counts as newer.
        final long versionCode = installedVersionCode();
        Request request = new Request.Builder().url(checkUrl + "&versionCode=" + versionCode).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "upgrade check failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    // Only code 0 is an answer: anything else stores no time, so the next call
                    // asks again, and the listener is not told.
                    if (result.optInt("code", -1) != 0) {
                        return;
                    }
                    // The time is stored when an answer arrives, so failed requests don't start
                    // the interval.
                    prefs.edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply();
                    final JSONObject latest = result.optJSONObject("data");
                    // A missing versionCode reads as 0 and is never newer; e.g. installed 120 and
                    // server 121 pop the dialog.
                    final boolean newer = latest != null && latest.optLong("versionCode") > versionCode;
                    // OkHttp calls back on its own thread; the dialog and the listener need the
                    // main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (newer) {
                                pop(latest);
                            }
                            if (listener != null) {
                                listener.onChecked(newer);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "bad upgrade answer", e);
                } finally {
                    // Closes the response on every path, including the early return for a non-zero
                    // code.
                    response.close();
                }
            }
        });
    }

    private static long installedVersionCode() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static void pop(JSONObject latest) {
        final Activity activity = currentActivity;
        // With no live screen the dialog is skipped, but the listener is still told.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String url = latest.optString("url");
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + latest.optString("versionName"))
                .setMessage(latest.optString("description"))
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the url with whatever app handles ACTION_VIEW for it; the other
                        // button has no listener and only closes the dialog.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /** Keeps the screen in front, where the dialog pops. */
    private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Set on create and on resume, so the latest screen to come forward is the one used.
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed Activity is still the current one.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
