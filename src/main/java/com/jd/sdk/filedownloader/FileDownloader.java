package com.jd.sdk.filedownloader;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jd.sdk.filedownloader.ipc.IDownloadService;
import com.jd.sdk.filedownloader.listener.DownloadListener;
import com.jd.sdk.filedownloader.service.server.FileDownloadService;
import com.jd.sdk.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the download library: create(url) builds a task and start() hands it to a download
 * service. After init the in-process FileDownloadLocalService is used (its binder arrives through
 * LocalServiceManager); after initRemote the bound FileDownloadRemoteService, started with
 * maxThreadCount, which also broadcasts each task's events to its registered callbacks. Tasks
 * wait until the service is there.
 */
public final class FileDownloader {

    private static FileDownloader instance;

    private Context context;
    private boolean remote;
    private int maxThreadCount;
    private IDownloadService service;
    private final List<Task> waiting = new ArrayList<>();

    public static synchronized FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void init(Application application) {
        context = application;
        remote = false;
        FileDownloadHelper.Context = application;
    }

    public void initRemote(Application application, int maxThreadCount) {
        init(application);
        this.remote = true;
        this.maxThreadCount = maxThreadCount;
    }

    public Task create(String url) {
        return new Task(url);
    }

    /**
     * The service's binder, or null once the service is gone; waiting tasks are sent on.
     */
    public void onConnected(IDownloadService binder) {
        List<Task> ready;
        synchronized (this) {
            service = binder;
            if (binder == null) {
                return;
            }
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Task task : ready) {
            task.send(binder);
        }
    }

    private void enqueue(Task task) {
        IDownloadService current;
        synchronized (this) {
            current = service;
            if (current == null) {
                waiting.add(task);
                if (waiting.size() > 1) {
                    return;
                }
            }
        }
        if (current != null) {
            task.send(current);
        } else if (!remote) {
            context.startService(new Intent(context, FileDownloadService.FileDownloadLocalService.class));
        } else {
            Intent intent = new Intent(context, FileDownloadService.FileDownloadRemoteService.class)
                    .putExtra("maxThreadCount", maxThreadCount);
            context.startService(intent);
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    onConnected(IDownloadService.Stub.asInterface(binder));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    onConnected(null);
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    public final class Task {
        private final String url;
        private String path;
        private int progressTimes = 100;
        private int minIntervalMillis;
        private boolean force;
        private DownloadListener listener;

        private Task(String url) {
            this.url = url;
        }

        /**
         * @param asDir true when path is a folder; the file then takes the url's last segment
         */
        public Task setPath(String path, boolean asDir) {
            this.path = asDir ? path + File.separator + url.substring(url.lastIndexOf('/') + 1) : path;
            return this;
        }

        public Task setCallbackProgressTimes(int times) {
            this.progressTimes = times;
            return this;
        }

        public Task setMinIntervalUpdateSpeed(int millis) {
            this.minIntervalMillis = millis;
            return this;
        }

        public Task setForceReDownload(boolean force) {
            this.force = force;
            return this;
        }

        public Task setListener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * @return the task's id, as the listener and the service know it
         */
        public int start() {
            enqueue(this);
            return Downloader.generateId(url, path);
        }

        private void send(IDownloadService target) {
            target.startTask(url, path, force, progressTimes, minIntervalMillis, 3, false, listener, remote, 0);
        }
    }
}
