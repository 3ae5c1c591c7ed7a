/*
 * startDownload builds a Task keyed by generateId, registers it in tasks unless that id is already
 * present, and hands it to the executor. On a pool thread, Task.run calls download, which either
 * reuses an existing file or calls fetch with retries. fetch streams the response into the temp
 * file and renames it on success. pause only sets a volatile flag that fetch polls. Each stage
 * goes to the listener and, when broadcastEnable is set, is also posted as a DownloadEvent.
 */
package com.jd.sdk.filedownloader;

import android.os.SystemClock;

import com.jd.sdk.filedownloader.event.DownloadEvent;
import com.jd.sdk.filedownloader.listener.DownloadListener;
import com.jd.sdk.h5.offline.lib.internal.download.http.HttpRequest;
import com.jd.sdk.h5.offline.lib.internal.download.http.RequestMethod;
import com.jd.sdk.h5.offline.lib.internal.download.http.Response;
import com.jd.sdk.h5.offline.lib.internal.download.http.UrlConnectionTransport;
import com.jd.sdk.h5.offline.lib.internal.download.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The download engine of the services: each task runs on a pool of maxThreadCount threads, higher
 * priority first. A file is written to path + ".temp" and renamed when complete; a paused task
 * keeps its temp file, and a later start without force resumes it with a Range request.
 */
public class Downloader {

    /**
     * Tasks by id from submission until their run ends, including queued ones. isDownloading,
     * pause and the duplicate check all read this map.
     */
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    /**
     * The priority queue orders only tasks that are waiting. While fewer than the core number of
     * threads are running, the executor hands each task straight to a new thread.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>());

    public Downloader() {
        // Lets even core threads exit after 30 idle seconds.
        executor.allowCoreThreadTimeOut(true);
    }

    public static int generateId(String url, String path) {
        // The same url and path always give the same id.
        return (url + "|" + path).hashCode();
    }

    public void setMaxThreadCount(int count) {
        // Order matters because the pool rejects a maximum below the core size. Growing from 3 to
        // 5 raises the maximum first, and shrinking to 2 lowers the core size first.
        if (count > executor.getMaximumPoolSize()) {
            executor.setMaximumPoolSize(count);
            executor.setCorePoolSize(count);
        } else {
            executor.setCorePoolSize(count);
            executor.setMaximumPoolSize(count);
        }
    }

    /**
     * A task already running under the same url and path is left alone.
     */
    public void startDownload(String url, String path, boolean force, int progressTimes, int minIntervalMillis,
                              int retryTimes, boolean fastWrite, DownloadListener listener,
                              boolean broadcastEnable, int priority) {
        Task task = new Task(url, path, force, progressTimes, minIntervalMillis, retryTimes, fastWrite,
                listener, broadcastEnable, priority);
        // A second start with the same url and path is a silent no-op while the first is queued or
        // running, and its listener gets no callbacks.
        if (tasks.putIfAbsent(task.id, task) == null) {
            executor.execute(task);
        }
    }

    public boolean pause(int id) {
        Task task = tasks.get(id);
        if (task == null) {
            return false;
        }
        // Only sets the flag. A task paused while still queued will still connect and write one
        // buffer before it stops.
        task.paused = true;
        return true;
    }

    public boolean isDownloading(int id) {
        return tasks.containsKey(id);
    }

    private final class Task implements Runnable, Comparable<Task> {
        final int id;
        final String url;
        final String path;
        final boolean force;
        final int progressTimes;
        final int minIntervalMillis;
        final int retryTimes;
        final boolean fastWrite;
        final DownloadListener listener;
        final boolean broadcastEnable;
        final int priority;
        /**
         * Written by pause on the caller's thread and read by the worker, hence volatile.
         */
        volatile boolean paused;
        /**
         * True when an existing file was reported without downloading.
         */
        boolean reused;
        /**
         * Bytes in the temp file so far. Both this and total are written only by the worker
         * thread, and total is 0 when the length is unknown.
         */
        long soFar;
        long total;

        Task(String url, String path, boolean force, int progressTimes, int minIntervalMillis, int retryTimes,
             boolean fastWrite, DownloadListener listener, boolean broadcastEnable, int priority) {
            this.id = generateId(url, path);
            this.url = url;
            this.path = path;
            this.force = force;
            this.progressTimes = progressTimes;
            this.minIntervalMillis = minIntervalMillis;
            this.retryTimes = retryTimes;
            this.fastWrite = fastWrite;
            this.listener = listener;
            this.broadcastEnable = broadcastEnable;
            this.priority = priority;
        }

        @Override
        public int compareTo(Task other) {
            // Higher priority sorts first: priority 5 compared with 1 gives 1 - 5 = -4.
            return other.priority - priority;
        }

        /**
         * The task leaves the running set before its last callback (complete, pause or error).
         */
        @Override
        public void run() {
            int status;
            Throwable failure = null;
            try {
                status = download();
            } catch (Throwable e) {
                status = DownloadEvent.ERROR;
                failure = e;
            }
            // The task is removed before the callbacks, so a listener may start the same url and
            // path again from inside them.
            tasks.remove(id);
            post(status);
            if (status == DownloadEvent.COMPLETED) {
                listener.complete(id, path, reused);
            } else if (status == DownloadEvent.PAUSED) {
                listener.pause(id, total, soFar);
            } else {
                // Reached only when download threw, so failure is set.
                listener.error(id, failure);
            }
        }

        private int download() throws IOException {
            File file = new File(path);
            File temp = new File(path + ".temp");
            // Without force, an existing file is reported as completed with reused set to true. In
            // that case no request is made and preStart and start are not called.
            if (!force && file.exists()) {
                reused = true;
                return DownloadEvent.COMPLETED;
            }
            if (force) {
                // force discards any partial temp file, so the download starts from byte 0.
                temp.delete();
            }
            // A temp file left by a pause sets the resume offset. File.length is 0 when no temp
            // file exists, and total stays 0 until a response arrives.
            soFar = temp.length();
            listener.preStart(id, total, soFar);
            post(DownloadEvent.STARTED);
            listener.start(id);
            for (int retryNo = 1; ; retryNo++) {
                try {
                    return fetch(file, temp) ? DownloadEvent.COMPLETED : DownloadEvent.PAUSED;
                } catch (IOException e) {
                    // Any other IOException is retried from the current soFar. With retryTimes 2,
                    // failures at retryNo 1 and 2 are retried, and the third failure is thrown.
                    if (e instanceof HttpStatusException || retryNo > retryTimes) {
                        throw e;
                    }
                    post(DownloadEvent.RETRY);
                    listener.retry(id, e, retryNo, soFar);
                }
            }
        }

        /**
         * False when paused before the end.
         */
        private boolean fetch(File file, File temp) throws IOException {
            HttpRequest request = new HttpRequest(url, RequestMethod.GET);
            if (soFar > 0) {
                request.getHeaders().replace("Range", "bytes=" + soFar + "-");
            }
            Response response = new UrlConnectionTransport().execute(request);
            FileOutputStream out = null;
            InputStream in = null;
            try {
                int code = response.getResponseCode();
                if (code >= 400) {
                    throw new HttpStatusException("HTTP " + code + " for " + url);
                }
                // Only 206 counts as a resume. Any other success restarts at 0, and the temp file
                // is then opened without append, which truncates it.
                boolean resumed = code == 206;
                if (!resumed) {
                    soFar = 0;
                }
                long length = response.getContentLength();
                // For example, 1000 bytes on disk and a 206 with length 4000 give total 5000. An
                // unknown length of -1 gives total 0.
                total = length < 0 ? 0 : soFar + length;
                post(DownloadEvent.CONNECTED);
                listener.connected(id, resumed, total, soFar, file.getName());
                File dir = file.getParentFile();
                if (dir != null) {
                    IoUtils.mkdirs(dir.getPath());
                }
                out = new FileOutputStream(temp, resumed);
                in = response.getInputStream();
                // A report fires once soFar reaches nextAt and minIntervalMillis has passed since
                // the last one. Total 5000 with progressTimes 10 gives roughly one report per 500
                // bytes. With step 0, only the time check throttles.
                long step = progressTimes > 0 ? total / progressTimes : 0;
                long nextAt = soFar + step;
                long lastTime = 0;
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    soFar += n;
                    long now = SystemClock.uptimeMillis();
                    if (soFar >= nextAt && now - lastTime >= minIntervalMillis) {
                        nextAt = soFar + step;
                        lastTime = now;
                        post(DownloadEvent.PROGRESS);
                        listener.progress(id, total, soFar);
                    }
                    // Checked after every buffer; returning false keeps the temp file so a later
                    // start can resume it.
                    if (paused) {
                        return false;
                    }
                }
                // A body shorter than the known length becomes a plain IOException, so download
                // retries from the bytes already received.
                if (length >= 0 && soFar < total) {
                    throw new IOException("connection closed after " + soFar + " of " + total + " bytes");
                }
                if (!fastWrite) {
                    // Forces the data to storage before the rename unless fastWrite is set.
                    out.getFD().sync();
                }
                out.close();
                // Any existing target is deleted first so the temp file can take its name.
                file.delete();
                if (!temp.renameTo(file)) {
                    throw new IOException("cannot move " + temp + " to " + file);
                }
                return true;
            } finally {
                // Runs on every exit, including a pause or an exception.
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
                response.close();
            }
        }

        private void post(int status) {
            // Listener callbacks happen regardless of this flag; only the event broadcast depends
            // on it.
            if (broadcastEnable) {
                EventFlow.Holder.getInstance().post(new DownloadEvent(id, status, soFar, total));
            }
        }
    }

    /**
     * An answer of 400 or above: reported at once, never retried.
     */
    private static final class HttpStatusException extends IOException {
        HttpStatusException(String message) {
            super(message);
        }
    }
}
