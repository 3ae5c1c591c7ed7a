package com.jd.sentry.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background thread for the SDK's report tasks, so they leave the main thread in order.
 */
public class ThreadPool {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
