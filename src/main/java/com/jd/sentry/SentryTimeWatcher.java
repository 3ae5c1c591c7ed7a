package com.jd.sentry;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start-up method timing: the app's attach time, and the time between recordMethodTimeStart and
 * recordMethodTimeEnd of each calling method (named Class.method).
 */
public class SentryTimeWatcher {

    private static long appAttachTime = -1;
    private static final Map<String, Long> STARTS = new HashMap<>();
    private static final List<String> ORDER = new ArrayList<>();
    private static final Map<String, Long> DURATIONS = new HashMap<>();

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

    public static synchronized long getAppAttachTime() {
        return appAttachTime;
    }

    /** The recorded methods and their last durations in ms, in the order they first ended. */
    public static synchronized Map<String, Long> getMethodDurations() {
        Map<String, Long> result = new java.util.LinkedHashMap<>();
        for (String method : ORDER) {
            result.put(method, DURATIONS.get(method));
        }
        return result;
    }

    private static String caller() {
        StackTraceElement e = new Throwable().getStackTrace()[2];
        return e.getClassName() + "." + e.getMethodName();
    }
}
