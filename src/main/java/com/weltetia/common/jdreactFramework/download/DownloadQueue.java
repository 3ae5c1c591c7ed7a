/*
 * Shares one scheduler for bundle download tasks. enqueue starts a task's client at once while
 * fewer than maxConcurrent are running; otherwise it parks the task in a priority heap. The
 * listener attached to each task calls onTaskFinished on success or error. onTaskFinished drops
 * the task, starts waiting tasks in priority order, and runs the idle callback once nothing is
 * running. Both collections are guarded by this instance's monitor.
 */
package com.weltetia.common.jdreactFramework.download;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.PriorityQueue;

/**
 * 下载任务的排序，优先级最高、插队的任务优先执行，其他的排队
 */
public final class DownloadQueue {
    /**
     * Volatile so a thread that reads a non-null value in the unlocked first check also sees the
     * fully constructed queue.
     */
    private volatile static DownloadQueue instance;

    private final PriorityQueue<DownloadTask> waiting = new PriorityQueue<DownloadTask>(96, new Comparator<DownloadTask>() {
        @Override
        public int compare(DownloadTask lhs, DownloadTask rhs) {
            // A null left side sorts last. The result is negated so the larger priority is polled
            // first: priorities 7 and 0 give -(7-0) = -7, so 7 comes out ahead.
            if (lhs == null) return 1;
            return -lhs.comparePriority(rhs);
        }
    });

    private final Deque<DownloadTask> running = new ArrayDeque<DownloadTask>();

    private int maxConcurrent = 2;

    private Runnable idleCallback;

    private DownloadQueue() {

    }

    public static DownloadQueue getInstance() {
        if (instance == null) {
            // 双重检查加锁，只有在第一次实例化时才启用同步机制，提高了性能
            synchronized (DownloadQueue.class) {
                if (instance == null) {
                    instance = new DownloadQueue();
                }
            }
        }
        return instance;
    }

    /**
     * The caller must hold this queue's monitor. It polls the highest-priority waiting tasks and
     * starts their clients until running reaches maxConcurrent or waiting is empty.
     */
    private void fillRunning() {
        if (running.size() >= maxConcurrent) {
            return;
        }

        while (running.size() < maxConcurrent && waiting.size() > 0) {
            DownloadTask downJob = waiting.poll();
            if (downJob != null) {
                running.add(downJob);
                DownloadClient downRequest = downJob.getRequest();
                downRequest.start();
            }
        }
    }

    public void onTaskFinished(DownloadTask request) {
        if (request == null) {
            return;
        }
        int runningSize;
        Runnable callback;
        synchronized (this) {
            running.remove(request);

            fillRunning();

            runningSize = running.size();

            // The callback is read under the lock but run after the lock is released. It runs only
            // when nothing is left running, which also means nothing was waiting.
            callback = idleCallback;
        }
        if (runningSize == 0 && callback != null) {
            callback.run();
        }
    }

    synchronized void enqueue(final DownloadTask request, boolean priority) {
        if (request == null) {
            return;
        }

        // 任务成功或失败后移除监听，并调度下一个任务
        request.addListener(new DownloadListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void notifySuccess(DownloadInfo info) {
                if (request != null) {
                    request.removeListener(this);
                }
                onTaskFinished(request);
            }

            @Override
            public void onError(String error) {
                if (request != null) {
                    request.removeListener(this);
                }
                onTaskFinished(request);
            }
        });

        if (running.contains(request)) {
            return;
        }

        if (running.size() < maxConcurrent) {
            running.add(request);
            DownloadClient downRequest = request.getRequest();
            downRequest.start();
        } else {
            if (priority) {
                // PriorityQueue places an element only when it is inserted, so after the priority
                // is raised the task is removed and offered again to reach the head.
                request.setPriority(Integer.MAX_VALUE);

                if (waiting.contains(request)) {
                    waiting.remove(request);
                }
                waiting.offer(request);
            } else if (!waiting.contains(request)) {
                waiting.offer(request);
            }
        }
    }
}
