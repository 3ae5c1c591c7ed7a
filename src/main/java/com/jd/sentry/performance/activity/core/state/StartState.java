package com.jd.sentry.performance.activity.core.state;

import com.jd.sentry.performance.activity.core.ActivitySession;

/**
 * The state of a started page: entering it takes the page's flow and memory baselines.
 */
public class StartState {

    private static final StartState instance = new StartState();

    public static StartState getInstance() {
        return instance;
    }

    public void enter(ActivitySession session) {
        session.markBaselines();
    }
}
