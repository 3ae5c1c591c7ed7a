/*
 * Makes thread factories whose threads share a name prefix and a daemon flag; each factory keeps
 * its own counter, so numbering starts at 1 for every factory.
 */
package com.jd.sdk.h5.offline.lib.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadFactories {

    /**
     * Threads named name-1, name-2 ...
     */
    public static ThreadFactory create(final String name, final boolean daemon) {
        // The AtomicInteger keeps numbers unique when threads are created concurrently; for the
        // name "io" the threads are io-1, io-2 and so on.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
