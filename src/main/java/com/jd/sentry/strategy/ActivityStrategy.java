package com.jd.sentry.strategy;

import com.jd.sentry.Configuration;
import com.jd.sentry.performance.activity.core.ActivityPerfContext;

public class ActivityStrategy extends SentryStrategy {

    public ActivityStrategy() {
        super(Configuration.MODULE_ACTIVITY, Configuration.ITEM_ACTIVITY);
    }

    /** Frame tracing is off unless the strategy switches "trace" on. */
    public ActivityPerfContext getContext() {
        return new ActivityPerfContext(isOn("trace", false));
    }
}
