/*
 * In-process handler for the download service: task calls go straight to the Downloader, callback
 * registration is ignored, and getBinder returns null so binding clients get no binder. Instead,
 * every start command hands this object to the LocalServiceCallback held by LocalServiceManager,
 * and release calls that callback's start when the service is destroyed.
 */
package com.jd.sdk.filedownloader.service.server.local;

import android.content.Intent;
import android.os.IBinder;

import com.jd.sdk.filedownloader.Downloader;
import com.jd.sdk.filedownloader.ipc.IDownloadCallback;
import com.jd.sdk.filedownloader.ipc.IDownloadService;
import com.jd.sdk.filedownloader.listener.DownloadListener;
import com.jd.sdk.filedownloader.service.local.LocalServiceManager;
import com.jd.sdk.filedownloader.service.server.DownloadServiceHandler;

public final class LocalDownloadBinder extends IDownloadService.Stub
        implements DownloadServiceHandler {

    private final Downloader downloader;

    public LocalDownloadBinder(Downloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public final void registerCallback(IDownloadCallback callback) {
        // do nothing
    }

    @Override
    public final void startTask(String url, String path, boolean force, int downloadStep,
            int downloadInterval, int downloadReTryTime, boolean fastWrite,
            DownloadListener listener, boolean broadcastEnable, int priority) {
        this.downloader.startDownload(url, path, force, downloadStep, downloadInterval,
                downloadReTryTime, fastWrite, listener, broadcastEnable, priority);
    }

    @Override
    public final boolean pauseTask(int applyId) {
        return this.downloader.pause(applyId);
    }

    @Override
    public final void onStart(Intent intent, boolean startedAlready) {
        // Runs on every start command whatever startedAlready says, so the callback receives this
        // same object again each time.
        LocalServiceManager.Holder.getInstance().getCallback().setBinder(this);
    }

    @Override
    public final void unregisterCallback(IDownloadCallback callback) {
        // do nothing
    }

    @Override
    public final boolean isDownloading(int applyId) {
        return this.downloader.isDownloading(applyId);
    }

    @Override
    public final IBinder getBinder() {
        // With null from onBind, a bindService client is not connected; callers reach this handler
        // through the setBinder handoff instead.
        return null;
    }

    @Override
    public final void release() {
        // Called from the service's onDestroy, so the callback's start marks the teardown of this
        // handler.
        LocalServiceManager.Holder.getInstance().getCallback().start();
    }
}
