package com.jd.sentry.performance.startup;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the base record of a start-up report from the app-wide marks: the app's start, from its
 * attachBaseContext to the first window focus of the @StartupMainActivity.
 */
public class PerfSettings {

    public static final String APP_ATTACH = "appAttach";
    public static final String MAIN_FOCUS = "mainFocus";

    /** The marks, set when a SentryConfig is built; null before. */
    public static Map<String, Long> perfConfig;

    /** Null while the SDK is not configured or either mark is missing. */
    public HashMap<String, String> buildReportData(String sessionId) {
        Map<String, Long> marks = perfConfig;
        if (marks == null || !marks.containsKey(APP_ATTACH) || !marks.containsKey(MAIN_FOCUS)) {
            return null;
        }
        return StartUpItem.record(sessionId, "app", marks.get(MAIN_FOCUS) - marks.get(APP_ATTACH));
    }
}
