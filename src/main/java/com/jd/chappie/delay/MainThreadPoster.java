/*
 * Queues Runnables and hands them to a main-looper Handler with staggered delays. Tasks posted
 * before runTasks is first called wait in the queue. After that, each postTask drains the queue at
 * once. The singleton's running flag and queue are the state shared between the two methods.
 */
package com.jd.chappie.delay;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class MainThreadPoster {

    private static MainThreadPoster instance = new MainThreadPoster();

    /**
     * Becomes true on the first runTasks call and is never reset here.
     */
    private volatile boolean running;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Queue<Runnable> taskQueue = new LinkedBlockingQueue<>();

    public static MainThreadPoster getInstance() {
        return instance;
    }

    public final void postTask(Runnable task) {
        Log.d("Tinker.DelayMessage", "postTask: ");
        taskQueue.add(task);
        if (running) {
            runTasks();
        }
    }

    public final void runTasks() {
        Log.d("Tinker.DelayMessage", "runTasks");
        running = true;
        int delayNums = 1;
        while (!taskQueue.isEmpty()) {
            Runnable task = taskQueue.poll();
            if (task != null) {
                Log.d("Tinker.DelayMessage", "run task:" + (delayNums));
                // The delay grows by 2 s per task within one drain: the first task waits 2000 ms,
                // the second 4000 ms, the third 6000 ms.
                handler.postDelayed(task, delayNums * (2 * 1000));
                delayNums++;
            }
        }
    }
}
