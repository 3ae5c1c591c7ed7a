package com.jd.sentry.performance.activity.core.trace;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Start-up marks of each Activity, by class name: the start of its onCreate and its first resume
 * after that.
 */
public class StartUpTrace {

    private static final Map<String, Long> ON_CREATE_START = new ConcurrentHashMap<>();
    private static final Map<String, Long> START_UP_END = new ConcurrentHashMap<>();

    public static void recordActivityOnCreateStart(String activityName) {
        ON_CREATE_START.put(activityName, SystemClock.elapsedRealtime());
        START_UP_END.remove(activityName);
    }

    /** Marks the Activity's start-up end, only on its first resume after its onCreate start. */
    public static void recordActivityStartUpEndTime(String activityName) {
        if (ON_CREATE_START.containsKey(activityName)) {
            START_UP_END.putIfAbsent(activityName, SystemClock.elapsedRealtime());
        }
    }

    /** Each Activity's start-up time in ms (onCreate start to first resume), by class name. */
    public static Map<String, Long> getActivityStartUpTimes() {
        Map<String, Long> result = new LinkedHashMap<>();
        for (Map.Entry<String, Long> end : START_UP_END.entrySet()) {
            Long start = ON_CREATE_START.get(end.getKey());
            if (start != null && end.getValue() >= start) {
                result.put(end.getKey(), end.getValue() - start);
            }
        }
        return result;
    }
}
