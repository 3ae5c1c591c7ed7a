/*
 * Measures the frame rate of one page at a time. start posts a Choreographer frame callback that
 * reposts itself and counts one frame each time while running. stop removes the callback, divides
 * the frames by the elapsed milliseconds and hands the rate to PageDataReporter on the thread
 * pool. attach must supply an Activity before start does anything, and setCurrentPage names the
 * page whose ActivitySession goes into the report.
 */
package com.jd.sentry.performance.activity.core.trace;

import android.app.Activity;
import android.view.Choreographer;

import com.jd.sentry.Configuration;
import com.jd.sentry.performance.activity.core.ActivityPerfMonitor;
import com.jd.sentry.performance.activity.core.ActivitySession;
import com.jd.sentry.performance.activity.report.PageDataReporter;
import com.jd.sentry.util.ThreadPool;

import java.util.HashMap;

/**
 * Frame rate of the resumed page: counts Choreographer frames from start to stop and reports the
 * rate (metrics "fps") when the page was traced for at least DEFAULT_FPS_TIME_SLICE_ALIVE_S.
 */
public class ActivityTrace implements Choreographer.FrameCallback {

    private static final ActivityTrace instance = new ActivityTrace();
    private String currentPage;
    private Activity activity;
    private boolean running;
    private long startNanos;
    private int frames;

    public static ActivityTrace getInstance() {
        return instance;
    }

    public void setCurrentPage(String page) {
        currentPage = page;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void detach(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public void start() {
        // A second start while running is ignored, so the running trace keeps its frame count and
        // start time; with no Activity attached nothing is traced.
        if (running || activity == null) {
            return;
        }
        running = true;
        frames = 0;
        startNanos = System.nanoTime();
        Choreographer.getInstance().postFrameCallback(this);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        // Removing the callback keeps a frame already posted from running after stop; doFrame also
        // checks running before it counts.
        Choreographer.getInstance().removeFrameCallback(this);
        long millis = (System.nanoTime() - startNanos) / 1000000;
        // Traces that are too short, or that have no page name, end without a report; the
        // threshold is in seconds, hence the factor of 1000.
        if (currentPage == null || millis < Configuration.DEFAULT_FPS_TIME_SLICE_ALIVE_S * 1000) {
            return;
        }
        final ActivitySession session = ActivityPerfMonitor.getInstance().getSession(currentPage);
        final HashMap<String, String> data = new HashMap<String, String>();
        // Frames per second with integer division, e.g. 290 frames over 5000 ms gives 290 * 1000 /
        // 5000 = 58; the 1000L keeps the product in long.
        data.put("fps", String.valueOf(frames * 1000L / millis));
        // session and data are final locals taken here, so the report doesn't read fields that a
        // later start changes.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                PageDataReporter.report(Configuration.METRICS_TYPE_FPS, session, data);
            }
        });
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (running) {
            frames++;
            // A Choreographer callback runs once per post, so reposting it on each frame keeps
            // counting until stop.
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}
