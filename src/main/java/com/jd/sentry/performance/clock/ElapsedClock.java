package com.jd.sentry.performance.clock;

import android.os.SystemClock;

/**
 * The clock of a page's stay: uptime, which stops while the device sleeps.
 */
public class ElapsedClock {

    public static long now() {
        return SystemClock.uptimeMillis();
    }
}
