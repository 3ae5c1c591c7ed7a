/*
 * Implements the download service interface as a Binder stub: task calls go straight to the
 * Downloader, and download events are sent to client callbacks held in a RemoteCallbackList. The
 * constructor makes this object the receiver of the shared EventFlow and release clears it, so
 * events reach dispatchEvent only between construction and release. onStart sets the downloader's
 * thread limit on the first start only.
 */
package com.jd.sdk.filedownloader.service.server;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.jd.sdk.filedownloader.Downloader;
import com.jd.sdk.filedownloader.EventFlow;
import com.jd.sdk.filedownloader.event.DownloadEvent;
import com.jd.sdk.filedownloader.ipc.IDownloadCallback;
import com.jd.sdk.filedownloader.ipc.IDownloadService;
import com.jd.sdk.filedownloader.listener.DownloadListener;
import com.jd.sdk.filedownloader.util.DownloadLog;

/**
 * Binder handed out by the remote download service; forwards download events
 * to the registered callbacks.
 */
@SuppressWarnings("WeakerAccess")
public final class RemoteDownloadBinder extends IDownloadService.Stub
        implements EventFlow.Receiver, DownloadServiceHandler {

    private final Downloader downloader;
    /**
     * RemoteCallbackList tracks callbacks by their binder and drops those whose client process has
     * died.
     */
    private final RemoteCallbackList<IDownloadCallback> callbacks;

    public RemoteDownloadBinder(Downloader downloader) {
        this.downloader = downloader;
        this.callbacks = new RemoteCallbackList<>();
        EventFlow.Holder.getInstance().setReceiver(this);
    }

    @Override
    public final void startTask(final String url, final String path,
                                final boolean force, final int downloadStep,
                                final int downloadInterval, final int downloadReTryTime,
                                final boolean fastWrite, final DownloadListener listener,
                                boolean broadcastEnable,
                                final int priority) {

        this.downloader.startDownload(url, path, force, downloadStep, downloadInterval,
                downloadReTryTime, fastWrite, listener, broadcastEnable, priority);
    }

    @Override
    public final boolean pauseTask(int applyId) {
        return this.downloader.pause(applyId);
    }

    @Override
    public final void onStart(Intent intent, boolean startedAlready) {
        // Later start commands on the same service instance leave the thread limit unchanged.
        if (!startedAlready) {
            // Kept when the intent is null, lacks the extra, or reading it throws; an intent
            // carrying maxThreadCount 5 sets the limit to 5.
            int maxNetworkAllowed = 3;
            try {
                if (intent != null) {
                    maxNetworkAllowed = intent.getIntExtra("maxThreadCount", maxNetworkAllowed);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            this.downloader.setMaxThreadCount(maxNetworkAllowed);
        }
    }

    @Override
    public final void registerCallback(IDownloadCallback callback) {
        callbacks.register(callback);
    }

    @Override
    public final boolean isDownloading(int applyId) {
        return this.downloader.isDownloading(applyId);
    }

    @Override
    public final IBinder getBinder() {
        return this;
    }

    @Override
    public final void dispatchEvent(DownloadEvent event) {
        broadcastEvent(event);
    }

    @Override
    public final void release() {
        EventFlow.Holder.getInstance().setReceiver(null);
    }

    @Override
    public final void unregisterCallback(IDownloadCallback callback) {
        callbacks.unregister(callback);
    }

    // Keeps delivering to the remaining callbacks when one fails.
    private synchronized int broadcastEvent(final DownloadEvent event) {
        // beginBroadcast snapshots the registered callbacks and must be paired with
        // finishBroadcast, which the finally block ensures even if onEvent throws an unchecked
        // exception; the method is synchronized because a second beginBroadcast before
        // finishBroadcast throws IllegalStateException.
        int N = callbacks.beginBroadcast();
        try {
            for (int i = 0; i < N; i++) {
                try {
                    callbacks.getBroadcastItem(i).onEvent(event);
                } catch (RemoteException e) {
                    DownloadLog.error(this, e, "callback error");
                }
            }
        } finally {
            callbacks.finishBroadcast();
        }
        return N;
    }
}
