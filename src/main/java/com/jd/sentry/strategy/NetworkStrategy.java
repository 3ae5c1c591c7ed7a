package com.jd.sentry.strategy;

import com.jd.sentry.Configuration;
import com.jd.sentry.performance.network.NetWorkContext;

public class NetworkStrategy extends SentryStrategy {

    public NetworkStrategy() {
        super(Configuration.MODULE_NETWORK, Configuration.ITEM_NETWORK);
    }

    /** All-link tracing (the X-MLAAS-AT "wl" flag) is off unless the strategy switches "allLink" on. */
    public NetWorkContext getContext() {
        return NetWorkContext.Builder.create().setAllLinkEnable(isOn("allLink", false)).build();
    }
}
