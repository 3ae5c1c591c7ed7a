/*
 * Tracks the most recently resumed Activity through a static weak reference, which the lifecycle
 * callbacks update once an instance is registered with the Application. ErrorReportHandler reads
 * that Activity to tag exception reports with its class name before passing them to AppHolder.
 */
package com.weltetia.common.jdreactFramework.file;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.weltetia.common.jdreactFramework.AppHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the Activity in front (registered with the Application), for native modules that need one.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so every tracker instance and getCurrentActivity share one value; weak, so the
     * tracked Activity can still be garbage-collected, after which get() returns null.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed Activity is the tracked one, so an older Activity that
        // finishes after a newer one resumed leaves the newer one in place.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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

    /** Reports an instance's error with the Activity that was in front. */
    public static class ErrorReportHandler {
        private final ActivityTracker tracker;

        public ErrorReportHandler(ActivityTracker tracker) {
            this.tracker = tracker;
        }

        public void handleException(Exception e) {
            Map<String, String> extras = new HashMap<>();
            Activity activity = getCurrentActivity();
            // With no tracked Activity the entry holds an empty string rather than being left out.
            extras.put("activity", activity == null ? "" : activity.getClass().getName());
            AppHolder.getInstance().reportException(e, extras);
        }
    }
}
