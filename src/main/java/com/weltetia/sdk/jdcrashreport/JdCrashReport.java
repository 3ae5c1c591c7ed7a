/*
 * Turns Java crashes, ANRs, native crashes and posted exceptions into JSON report files and
 * uploads them later. init must come first: it stores the static config, installs
 * JAVA_CRASH_HANDLER as the default handler while keeping the earlier one, registers
 * ACTIVITY_TRACKER, may start the ANR watchdog, and schedules an upload. Every report path ends in
 * keep, which writes one file under files/jdcrashreport and schedules uploadAll on the single
 * uploader thread. On a Java crash with recovery on, the handler passes the report path and the
 * open Activities' Intents to RecoverActivity, which may add feedback to that file before it is
 * sent.
 */
package com.weltetia.sdk.jdcrashreport;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 崩溃上报：each Java crash, native crash, ANR and posted exception becomes a report kept in the
 * app's files; kept reports go to the crash server after the configured delay. After a Java crash,
 * with recovery on, the recovery screen opens.
 */
public class JdCrashReport {
    private static final String TAG = "JdCrashReport";
    /**
     * Intent extras shared with RecoverActivity: the kept report's path, the Intents of the
     * Activities open at the crash, and the flag RecoverActivity puts on the last Intent it
     * starts.
     */
    static final String EXTRA_REPORT = "jdcrashreport_report";
    static final String EXTRA_STACK = "jdcrashreport_stack";
    static final String EXTRA_RECOVERED = "jdcrashreport_recovered";
    /** How long the UI thread may stay blocked before it is reported as an ANR. */
    static long anrTimeoutMillis = 5000;

    /**
     * Set by init and read by RecoverActivity; a later init replaces it for every later report and
     * upload.
     */
    static JDCrashReportConfig config;
    private static boolean debug;
    private static CrashHandleCallback crashHandleCallback;
    /**
     * The default handler found at init, used when recovery is off or skipped for the exception.
     */
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static Application trackedApplication;
    /**
     * Synchronized because Activities are added on the UI thread while the crash handler copies it
     * on the crashing thread.
     */
    private static final List<Activity> openActivities = Collections.synchronizedList(new ArrayList<>());
    private static final AtomicInteger uiTicks = new AtomicInteger();
    private static Thread anrWatchdog;
    /**
     * One daemon thread, so upload runs never overlap and the thread does not keep the process
     * alive.
     */
    private static final ScheduledExecutorService uploader = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "JdCrashReport-upload");
        thread.setDaemon(true);
        return thread;
    });

    public static void init(JDCrashReportConfig config, boolean debug) {
        JdCrashReport.config = config;
        JdCrashReport.debug = debug;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping the swap when the handler is already installed keeps a second init from saving
        // JAVA_CRASH_HANDLER as previousHandler, which would hand a crash back to itself without
        // end.
        if (current != JAVA_CRASH_HANDLER) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(JAVA_CRASH_HANDLER);
        }
        // setContext stores the application context, which is cast here so the tracker can be
        // registered once per Application.
        Application application = (Application) config.context;
        if (application != trackedApplication) {
            application.registerActivityLifecycleCallbacks(ACTIVITY_TRACKER);
            trackedApplication = application;
        }
        // The watchdog starts at most once per process and a later init does not stop it; it
        // checks enableAnr each round before reporting.
        if (config.enableAnr && anrWatchdog == null) {
            anrWatchdog = new Thread(JdCrashReport::watchUiThread, "JdCrashReport-anr");
            anrWatchdog.setDaemon(true);
            anrWatchdog.start();
        }
        // Also uploads reports left from earlier runs, after reportDelay seconds.
        scheduleUpload();
    }

    public static void setCrashHandleCallback(CrashHandleCallback callback) {
        crashHandleCallback = callback;
    }

    public static void postCaughtException(Throwable throwable, String moduleName) {
        LinkedHashMap<String, String> extra = new LinkedHashMap<>();
        extra.put("module", moduleName);
        keep("custom", throwable.getClass().getName(), throwable.getMessage(), stackOf(throwable), extra);
    }

    public static void postRNException(String moduleName, String moduleVersion, String bundleHash,
                                       String message, String stack) {
        LinkedHashMap<String, String> extra = new LinkedHashMap<>();
        extra.put("module", moduleName);
        extra.put("moduleVersion", moduleVersion);
        extra.put("bundleHash", bundleHash);
        keep("rn", moduleName, message, stack, extra);
    }

    public static void postFlutterException(Throwable throwable, String moduleName, String moduleVersion,
                                            LinkedHashMap<String, String> extraData) {
        LinkedHashMap<String, String> extra = new LinkedHashMap<>();
        extra.put("module", moduleName);
        extra.put("moduleVersion", moduleVersion);
        // Entries from extraData come last, so a key named module or moduleVersion there replaces
        // the given one.
        if (extraData != null) {
            extra.putAll(extraData);
        }
        keep("flutter", throwable.getClass().getName(), throwable.getMessage(), stackOf(throwable), extra);
    }

    /** Called by the native crash handler with the signal and the native backtrace. */
    public static void onNativeCrash(String signal, String backtrace) {
        // Without init, or with enableNative off, a native crash is not kept.
        if (config != null && config.enableNative) {
            keep("native", signal, "native crash", backtrace, null);
        }
    }

    private static final Thread.UncaughtExceptionHandler JAVA_CRASH_HANDLER = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            // The report is kept first, as the branches below kill the process or hand the crash
            // on; report is null if keeping failed.
            File report = keep("java", e.getClass().getName(), e.getMessage(), stackOf(e), null);
            // Exceptions are skipped by exact class name, so a subclass of a listed exception is
            // still recovered.
            if (config.enableRecover && !config.recoverIgnoreExceptions.contains(e.getClass().getName())) {
                ArrayList<Intent> stack = new ArrayList<>();
                // Copies the list before iterating, then copies each Activity's Intent, in the
                // order the Activities were created.
                for (Activity activity : new ArrayList<>(openActivities)) {
                    stack.add(new Intent(activity.getIntent()));
                }
                // NEW_TASK is needed to start from the application context, and CLEAR_TASK drops
                // the crashed task.
                config.context.startActivity(new Intent(config.context, RecoverActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra(EXTRA_REPORT, report == null ? null : report.getPath())
                        .putParcelableArrayListExtra(EXTRA_STACK, stack));
                Process.killProcess(Process.myPid());
            } else if (previousHandler != null) {
                previousHandler.uncaughtException(thread, e);
            } else {
                Process.killProcess(Process.myPid());
            }
        }
    };

    /** Keeps the open Activities for RECOVER_STACK, and calls onPostRecover once a recovered one is up. */
    private static final Application.ActivityLifecycleCallbacks ACTIVITY_TRACKER = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The recovery screen is never part of a stack that RECOVER_STACK reopens.
            if (activity instanceof RecoverActivity) {
                return;
            }
            openActivities.add(activity);
            // Removing the flag means the callback runs once for this Intent, even if the Activity
            // is created again with it.
            if (activity.getIntent().getBooleanExtra(EXTRA_RECOVERED, false)) {
                activity.getIntent().removeExtra(EXTRA_RECOVERED);
                JDCrashReportConfig.RecoverInfo info = config.recoverInfo;
                if (info != null && info.callback != null) {
                    info.callback.onPostRecover(activity);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            openActivities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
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
    };

    /** Posts a tick to the UI thread each period; a tick not run within the period is an ANR, reported once. */
    private static void watchUiThread() {
        // reported is the tick count already reported, and -1 never equals a count. Example: the
        // UI thread blocks at count 7; after one period the count is still 7, so one ANR is kept
        // and reported becomes 7; later rounds still see 7 and keep nothing; once the UI thread
        // runs again the queued ticks raise the count, and a new block can be reported.
        int reported = -1;
        while (true) {
            int before = uiTicks.get();
            new Handler(Looper.getMainLooper()).post(uiTicks::incrementAndGet);
            try {
                Thread.sleep(anrTimeoutMillis);
            } catch (InterruptedException e) {
                return;
            }
            if (uiTicks.get() == before && before != reported && config.enableAnr) {
                reported = before;
                StringBuilder stack = new StringBuilder();
                // The stack is the UI thread's at this moment, written in the same tab-at form
                // printStackTrace uses.
                for (StackTraceElement frame : Looper.getMainLooper().getThread().getStackTrace()) {
                    stack.append("\tat ").append(frame).append('\n');
                }
                keep("anr", "ANR", "UI thread blocked for over " + anrTimeoutMillis + " ms", stack.toString(), null);
            }
        }
    }

    private static String stackOf(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private static File reportsDir() {
        File dir = new File(config.context.getFilesDir(), "jdcrashreport");
        dir.mkdirs();
        return dir;
    }

    /** Builds a report with the config's fields, the filtered frames and the extra data, and keeps it; null if it failed. */
    private static File keep(String type, String name, String message, String stack, Map<String, String> extra) {
        try {
            JSONArray filtered = new JSONArray();
            // Each stack line is kept at most once, at the first filter that finds a match, and
            // trimmed. Example: filter app\.ui and line "\tat app.ui.Cart.add(Cart.java:12)" put
            // "at app.ui.Cart.add(Cart.java:12)" in the array.
            for (String line : stack.split("\n")) {
                for (String filter : config.filters) {
                    if (Pattern.compile(filter).matcher(line).find()) {
                        filtered.put(line.trim());
                        break;
                    }
                }
            }
            LinkedHashMap<String, String> extraData = new LinkedHashMap<>();
            if (extra != null) {
                extraData.putAll(extra);
            }
            // The callback's fields come after the caller's and replace any with the same key.
            Map<String, String> appended = crashHandleCallback == null ? null
                    : crashHandleCallback.appendExtraData(type, stack);
            if (appended != null) {
                extraData.putAll(appended);
            }
            // org.json leaves out a key whose value is null, so an unset appId or a null message
            // is simply missing from the report.
            JSONObject report = new JSONObject()
                    .put("type", type).put("name", name).put("message", message).put("stack", stack)
                    .put("filtered", filtered).put("time", System.currentTimeMillis())
                    .put("client", config.clientName).put("appId", config.appId).put("userId", config.userId)
                    .put("versionName", config.versionName).put("versionCode", config.versionCode)
                    .put("deviceUniqueId", config.deviceUniqueId).put("partner", config.partner)
                    .put("device", Build.MANUFACTURER + " " + Build.MODEL).put("osVersion", Build.VERSION.RELEASE)
                    .put("extra", new JSONObject(extraData));
            if (debug) {
                Log.d(TAG, report.toString());
            }
            // Adding nanoTime keeps two reports kept in the same millisecond from sharing a file
            // name.
            File file = new File(reportsDir(), System.currentTimeMillis() + "-" + System.nanoTime() + ".json");
            write(file, report.toString());
            scheduleUpload();
            return file;
        } catch (Exception e) {
            Log.e(TAG, "keeping the report failed", e);
            return null;
        }
    }

    /** Adds the user's words from the recovery screen to the crash's report, if it is still kept. */
    static void addFeedback(String reportPath, String feedback) {
        File file = reportPath == null ? null : new File(reportPath);
        // Nothing is added without feedback or a path, or once the report was uploaded and
        // deleted.
        if (feedback == null || file == null || !file.exists()) {
            return;
        }
        try {
            // The whole report is parsed again and rewritten through write with a feedback field.
            write(file, new JSONObject(read(file)).put("feedback", feedback).toString());
        } catch (Exception e) {
            Log.e(TAG, "adding the feedback failed", e);
        }
    }

    private static void scheduleUpload() {
        // Each call queues another uploadAll run; runs on the one uploader thread go one after
        // another.
        uploader.schedule(JdCrashReport::uploadAll, config.reportDelay, TimeUnit.SECONDS);
    }

    /** Sends each kept report to the crash server, signed with the app secret; a report the server took is deleted. */
    private static void uploadAll() {
        JDCrashReportConfig config = JdCrashReport.config;
        // Only .json names are listed, so a .part file still being written is skipped.
        File[] files = reportsDir().listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            try {
                String body = read(file);
                // X-Sign is HMAC-SHA256 of the exact body bytes keyed with the app secret's UTF-8
                // bytes, as 64 lowercase hex digits; a byte 0x0a becomes "0a".
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(config.appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                StringBuilder sign = new StringBuilder();
                for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) {
                    sign.append(String.format("%02x", b));
                }
                // The path is appended straight to baseUrl, so baseUrl needs its trailing '/'.
                Request request = new Request.Builder().url(config.baseUrl + "crashreport/upload")
                        .header("X-Client", config.clientName).header("X-Sign", sign.toString())
                        .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8"))).build();
                // A non-success answer leaves the file for the next run; the response is closed
                // either way.
                try (Response response = config.client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "upload of " + file.getName() + " failed", e);
            }
        }
    }

    private static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                n += in.read(bytes, n, bytes.length - n);
            }
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** Writes aside and renames, so an upload never reads half a report. */
    private static void write(File file, String text) throws IOException {
        File part = new File(file.getPath() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        part.renameTo(file);
    }
}
