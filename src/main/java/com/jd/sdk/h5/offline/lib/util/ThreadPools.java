/*
 * Provides three process-wide executors: a single-thread executor, a one-thread scheduled executor
 * and a priority pool. Each sits in its own holder class, so it is created on the first call to
 * its getter and shared after that. The priority pool orders queued work with a
 * PriorityBlockingQueue. PriorityFutureTask hands that ordering to the submitted task whenever the
 * task is Comparable.
 */
package com.jd.sdk.h5.offline.lib.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {

    public static ScheduledExecutorService getScheduledExecutor(){
        return ScheduledExecutorHolder.executor;
    }

    public static ExecutorService getSingleExecutor(){
        return SingleExecutorHolder.executor;
    }

    public static ExecutorService getPriorityExecutor() {
        return PriorityExecutorHolder.executor;
    }

    public static class SingleExecutorHolder {
        /**
         * Runs tasks one at a time in submission order on a single thread.
         */
        public static ExecutorService executor = Executors.newSingleThreadExecutor();
    }

    private static class PriorityExecutorHolder {
        /**
         * With an unbounded queue the pool never grows past its 3 core threads, so the maximum of
         * Integer.MAX_VALUE has no effect; the 5-second keep-alive applies to those core threads.
         */
        public static ThreadPoolExecutor executor = new PriorityThreadPool(
                3, Integer.MAX_VALUE, 5,
                TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
                ThreadFactories.create("h5-offline", false)
        );
        static {
            // Lets idle core threads exit after the keep-alive, so the pool can shrink to zero
            // threads between bursts.
            executor.allowCoreThreadTimeOut(true);
        }
    }

    private static class ScheduledExecutorHolder {
        public static ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    }

    public static class PriorityThreadPool extends ThreadPoolExecutor {

        public PriorityThreadPool(int corePoolSize,
                                  int maximumPoolSize,
                                  long keepAliveTime,
                                  TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue,
                                  ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        }

        /**
         * submit() wraps work through newTaskFor, so queued items compare by the wrapped task.
         * execute() instead queues the raw Runnable whenever all core threads are busy, so such a
         * Runnable must itself be Comparable.
         */
        @Override
        protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
            return new PriorityFutureTask<T>(callable);
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
            return new PriorityFutureTask<T>(runnable, value);
        }

        protected class PriorityFutureTask<V> extends FutureTask<V> implements Comparable {

            /**
             * The original Callable or Runnable, kept because FutureTask does not expose it; its
             * compareTo decides the order.
             */
            private Object task;

            public PriorityFutureTask(Callable<V> callable) {
                super(callable);
                task = callable;
            }

            public PriorityFutureTask(Runnable runnable, V result) {
                super(runnable, result);
                task = runnable;
            }

            @Override
            public int compareTo(Object object) {
                PriorityFutureTask<V> compareTask = (PriorityFutureTask<V>) object;

                return compareByPriority(compareTask);
            }

            /**
             * Delegates to the tasks' own compareTo only when both are non-null, of exactly the
             * same class and Comparable; otherwise they rank equal, so tasks of two different
             * classes get no defined relative order. The queue takes the lowest-ranked task first.
             */
            public int compareByPriority(PriorityFutureTask<V> other) {
                if (this == other) {
                    // compareTo()方法的约定
                    return 0;
                }
                if (other == null) {
                    return -1;
                }
                if (task != null && other.task != null && task.getClass().equals(other.task.getClass()) && task instanceof Comparable) {
                    Comparable c1 = (Comparable) task;

                    return c1.compareTo(other.task);
                }

                return 0;
            }
        }
    }
}
