/*
 * Switch and reports of the app-foreground item, all inherited from SentryStrategy with this
 * item's type and channel ids.
 */
package com.jd.sentry.strategy;

import com.jd.sentry.Configuration;

public class AppForegroundStrategy extends SentryStrategy {

    public AppForegroundStrategy() {
        super(Configuration.MODULE_APP_FOREGROUD, Configuration.ITEM_APP_FOREGROUD);
    }
}
