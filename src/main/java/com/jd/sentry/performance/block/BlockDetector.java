/*
 * Detects main-thread blocks with a daemon watcher thread. After an initial delay, each round
 * posts a Tick to the main Handler and sleeps for the block threshold. If the Tick hasn't run by
 * then, the watcher takes the main thread's stack and polls until the Tick runs. The Tick, running
 * on the main thread, measures how long it waited since it was posted and reports through the
 * configured strategy on the thread pool. As an AppLifecycleListener it follows the current page
 * through onChange, stops the watcher on onAppBackground and restarts it on onAppForeground once
 * start has been called.
 */
package com.jd.sentry.performance.block;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jd.sentry.Configuration;
import com.jd.sentry.Sentry;
import com.jd.sentry.lifecycle.AppLifecycleListener;
import com.jd.sentry.performance.block.util.TimeUtil;
import com.jd.sentry.util.Log;
import com.jd.sentry.util.SessionUtil;
import com.jd.sentry.util.ThreadPool;

import java.util.HashMap;

/**
 * Main-thread jank: a watcher thread posts a tick to the main thread and checks it after the block
 * threshold. A tick still waiting then means the main thread is blocked; its stack is taken at that
 * moment, and the block is reported when the tick finally runs, with the whole time it waited.
 * The watcher polls at most DEFAULT_THREAD_MAX_SAMPLE times per start and stops in background.
 */
public class BlockDetector extends AppLifecycleListener {

    private static BlockDetector instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by start and never cleared, so a return to the foreground restarts the watcher only
     * after start has been called once.
     */
    private boolean started;
    private Thread watcher;
    /**
     * Class name of the last resumed Activity, empty until the first onChange; report puts it in
     * the block data.
     */
    private String currentPage = "";

    public static synchronized BlockDetector getInstance() {
        if (instance == null) {
            instance = new BlockDetector();
        }
        return instance;
    }

    /** Starts a new watcher; one that is still running is stopped. */
    public synchronized void start() {
        started = true;
        // Interrupting the old watcher ends its loop at its next sleep through
        // InterruptedException, so rounds of two watchers don't keep running side by side.
        if (watcher != null) {
            watcher.interrupt();
        }
        watcher = new Thread(new Runnable() {
            @Override
            public void run() {
                watch();
            }
        }, "ShooterBlockDetector");
        // As a daemon, the watcher doesn't keep the process alive.
        watcher.setDaemon(true);
        watcher.start();
    }

    private void watch() {
        try {
            // The first round begins only after this delay, counted from start or from the return
            // to the foreground.
            Thread.sleep(Configuration.DEAULT_SAMPLER_DELAY_TIME);
            for (int i = 0; i < Configuration.DEFAULT_THREAD_MAX_SAMPLE; i++) {
                Tick tick = new Tick();
                mainHandler.post(tick);
                // On an idle main thread the Tick runs long before this sleep ends; done still
                // false means the main loop has been busy for at least the threshold.
                Thread.sleep(Configuration.DEFAULT_BLOCK_THRESHOLD_MILLIS);
                if (!tick.done) {
                    // The stack is taken while the block is still going on, so it shows the code
                    // that holds the main thread.
                    tick.stack = stackOf(Looper.getMainLooper().getThread());
                    // Waits for this Tick so that rounds don't overlap; a block that never ends
                    // keeps the watcher here until it is interrupted.
                    while (!tick.done) {
                        Thread.sleep(Configuration.STACK_DEFAULT_SAMPLE_INTERVAL);
                    }
                }
            }
        } catch (InterruptedException ignored) {
            // stopped
        }
    }

    private static String stackOf(Thread thread) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : thread.getStackTrace()) {
            sb.append(e).append('\n');
        }
        return sb.toString();
    }

    private class Tick implements Runnable {
        /**
         * Wall-clock time at creation on the watcher thread, just before the post; the wait is
         * measured from this.
         */
        final long postTime = System.currentTimeMillis();
        /**
         * Volatile, because done and stack are written on one thread and read on the other.
         */
        volatile boolean done;
        volatile String stack;

        @Override
        public void run() {
            done = true;
            long blockTime = System.currentTimeMillis() - postTime;
            // Reports only blocks that the watcher caught while pending (stack set), with the full
            // wait, e.g. a Tick that ran 750 ms after its post reports blockTime 750.
            if (stack != null && blockTime >= Configuration.DEFAULT_BLOCK_THRESHOLD_MILLIS
                    && Sentry.getSentryConfig().isEnableBlockDetect()) {
                report(blockTime, stack);
            }
        }
    }

    private void report(long blockTime, String stack) {
        final HashMap<String, String> data = new HashMap<String, String>();
        data.put("typeId", Configuration.MODULE_BLOCK);
        data.put("chId", Configuration.ITEM_BLOCK);
        data.put("occurTime", TimeUtil.getOccurTime());
        data.put("sessionId", SessionUtil.getSessionId());
        data.put("pageName", currentPage);
        data.put("blockTime", String.valueOf(blockTime));
        data.put("stack", stack);
        Log.d("BlockDetector", "block: " + data);
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The data is built on the main thread, and the strategy's report runs on the
                // thread pool instead.
                Sentry.getSentryConfig().getBlockDetectStratety().report(data);
            }
        });
    }

    @Override
    public void onChange(Activity activity) {
        currentPage = activity.getComponentName().getClassName();
    }

    @Override
    public synchronized void onAppForeground() {
        if (started) {
            start();
        }
    }

    @Override
    public synchronized void onAppBackground() {
        // Interrupting ends the watcher's loop; clearing the reference lets the next start skip
        // interrupting a finished thread.
        if (watcher != null) {
            watcher.interrupt();
            watcher = null;
        }
    }
}
