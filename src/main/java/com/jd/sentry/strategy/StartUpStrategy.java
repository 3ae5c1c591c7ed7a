package com.jd.sentry.strategy;

import com.jd.sentry.Configuration;
import com.jd.sentry.report.startup.StartUpUploader;

public class StartUpStrategy extends SentryStrategy {

    public StartUpStrategy() {
        super(Configuration.MODULE_START_UP, Configuration.ITEM_START_UP);
    }

    /** Start-up data held while no strategy was known goes out now. */
    @Override
    public void onStrategyChanged() {
        StartUpUploader.getInstance().uploadPending();
    }
}
