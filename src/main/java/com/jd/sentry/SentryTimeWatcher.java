package com.jd.sentry;

import android.os.SystemClock;

import com.jd.sentry.annotation.StartupMainActivity;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.jd.sentry.performance.startup.PerfManager;
import com.jd.sentry.performance.startup.PerfSettings;
import com.jd.sentry.performance.startup.StartUpItem;
import com.jd.sentry.report.startup.StartUpUploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start-up method timing: the app's attach time, and the time between recordMethodTimeStart and
 * recordMethodTimeEnd of each calling method (named Class.method). upload() turns them, with each
 * Activity's start-up (StartUpTrace), into start-up items and hands them to StartUpUploader.
 */
public class SentryTimeWatcher {

    private static long appAttachTime = -1;
    private static final Map<String, Long> STARTS = new HashMap<>();
    private static final List<String> ORDER = new ArrayList<>();
    private static final Map<String, Long> DURATIONS = new HashMap<>();
    private static long mainFocusTime = -1;

    public static synchronized void markAppAttachBaseContextData(long elapsedRealtime) {
        appAttachTime = elapsedRealtime;
    }

    public static synchronized void recordMethodTimeStart() {
        STARTS.put(caller(), SystemClock.elapsedRealtime());
    }

    public static synchronized void recordMethodTimeEnd() {
        String method = caller();
        Long start = STARTS.remove(method);
        if (start != null) {
            if (!DURATIONS.containsKey(method)) {
                ORDER.add(method);
            }
            DURATIONS.put(method, SystemClock.elapsedRealtime() - start);
        }
    }

    /** The recorded methods and their last durations in ms, in the order they first ended. */
    public static synchronized Map<String, Long> getMethodDurations() {
        Map<String, Long> result = new java.util.LinkedHashMap<>();
        for (String method : ORDER) {
            result.put(method, DURATIONS.get(method));
        }
        return result;
    }

    /**
     * Called when a window gains focus: the first call from the @StartupMainActivity marks the end
     * of the app's start-up. The marks become PerfManager's data and StartUpUploader sends them
     * (once), or holds them until a strategy is known.
     */
    public static void upload() {
        String callerClass = new Throwable().getStackTrace()[1].getClassName();
        synchronized (SentryTimeWatcher.class) {
            if (mainFocusTime < 0 && isStartupMain(callerClass)) {
                mainFocusTime = SystemClock.elapsedRealtime();
            }
            PerfManager perfManager = PerfManager.getInstance();
            if (appAttachTime >= 0) {
                perfManager.getConfig().put(PerfSettings.APP_ATTACH, appAttachTime);
            }
            if (mainFocusTime >= 0) {
                perfManager.getConfig().put(PerfSettings.MAIN_FOCUS, mainFocusTime);
            }
            for (Map.Entry<String, Long> method : getMethodDurations().entrySet()) {
                perfManager.addItem(new StartUpItem(method.getKey(), method.getValue()));
            }
            for (Map.Entry<String, Long> activity : StartUpTrace.getActivityStartUpTimes().entrySet()) {
                perfManager.addItem(new StartUpItem(activity.getKey(), activity.getValue()));
            }
        }
        StartUpUploader.getInstance().upload();
    }

    private static boolean isStartupMain(String className) {
        try {
            return Class.forName(className).isAnnotationPresent(StartupMainActivity.class);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static String caller() {
        StackTraceElement e = new Throwable().getStackTrace()[2];
        return e.getClassName() + "." + e.getMethodName();
    }
}
