package com.jd.sentry.performance.activity.core;

import android.net.TrafficStats;
import android.os.Process;

import com.jd.sentry.performance.activity.core.state.StartState;
import com.jd.sentry.util.SessionUtil;

/**
 * The metrics of one page between its start and its stop: time marks, the network bytes of the app
 * (flow) and the growth of used memory since the start.
 */
public class ActivitySession {

    public String pageName;
    public final ActivityData activityData = new ActivityData();
    private final TimeStats timeStats = new TimeStats();
    private long startFlow;
    private long startMemory;
    private long maxMemoryIncr;

    public static class Factory {
        public static ActivitySession create() {
            return new ActivitySession();
        }
    }

    /** Marks in SystemClock.elapsedRealtime, except the clocks (ElapsedClock); 0 means unset. */
    public static class TimeStats {
        public long createTime;
        public long startTime;
        public long resumeTime;
        public long stopTime;
        public long startClock;
        public long stopClock;
    }

    public class ActivityData {

        /** Nothing to report until the page has started and stopped. */
        public boolean isEmpty() {
            return timeStats.startTime == 0 || timeStats.stopTime == 0;
        }

        /** Bytes the app sent and received since the page started. */
        public long getFlow() {
            return Math.max(0, appBytes() - startFlow);
        }

        /** Time the page was shown, start to stop. */
        public long getStay() {
            return timeStats.stopClock - timeStats.startClock;
        }

        /** Time from the page's creation to its first resume, 0 if either is missing. */
        public long getLaunch() {
            return timeStats.createTime == 0 || timeStats.resumeTime == 0 ? 0 : timeStats.resumeTime - timeStats.createTime;
        }
    }

    public TimeStats getTimeStats() {
        return timeStats;
    }

    public String getSessionId() {
        return SessionUtil.getSessionId();
    }

    /** Entering a state takes its baselines, e.g. StartState those of flow and memory. */
    public void setState(StartState state) {
        state.enter(this);
    }

    public void markBaselines() {
        startFlow = appBytes();
        startMemory = usedMemoryKb();
        maxMemoryIncr = 0;
    }

    /** The largest growth of used memory in KB seen since the start, this moment included. */
    public long getMaxMemoryIncr() {
        maxMemoryIncr = Math.max(maxMemoryIncr, usedMemoryKb() - startMemory);
        return maxMemoryIncr;
    }

    private static long appBytes() {
        long rx = TrafficStats.getUidRxBytes(Process.myUid());
        long tx = TrafficStats.getUidTxBytes(Process.myUid());
        return Math.max(0, rx) + Math.max(0, tx);
    }

    private static long usedMemoryKb() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.totalMemory() - runtime.freeMemory()) / 1024;
    }
}
