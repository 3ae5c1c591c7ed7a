package com.jd.sentry.performance.activity.core;

/**
 * The page settings that the activity strategy hands out.
 */
public class ActivityPerfContext {

    private final boolean traceEnabled;

    public ActivityPerfContext(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    /** Whether ActivityTrace measures the frame rate of resumed pages. */
    public boolean isTraceEnabled() {
        return traceEnabled;
    }
}
