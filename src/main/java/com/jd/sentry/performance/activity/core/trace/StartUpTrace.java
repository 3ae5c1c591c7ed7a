package com.jd.sentry.performance.activity.core.trace;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Start-up marks of each Activity, by class name: the start of its onCreate.
 */
public class StartUpTrace {

    private static final Map<String, Long> ON_CREATE_START = new ConcurrentHashMap<>();

    public static void recordActivityOnCreateStart(String activityName) {
        ON_CREATE_START.put(activityName, SystemClock.elapsedRealtime());
    }

    /** The elapsed-realtime mark of the Activity's last onCreate start, or -1 when none. */
    public static long getActivityOnCreateStart(String activityName) {
        Long time = ON_CREATE_START.get(activityName);
        return time == null ? -1 : time;
    }
}
