package com.jd.sdk.filedownloader.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.jd.sdk.filedownloader.listener.DownloadListener;

/**
 * What the download services offer their clients. The listener is passed as an object, so the
 * service runs in the client's process and the binder is reached through queryLocalInterface.
 */
public interface IDownloadService extends IInterface {

    void startTask(String url, String path, boolean force, int progressTimes, int minIntervalMillis,
                   int retryTimes, boolean fastWrite, DownloadListener listener,
                   boolean broadcastEnable, int priority);

    boolean pauseTask(int id);

    boolean isDownloading(int id);

    void registerCallback(IDownloadCallback callback);

    void unregisterCallback(IDownloadCallback callback);

    abstract class Stub extends Binder implements IDownloadService {
        private static final String DESCRIPTOR = "com.jd.sdk.filedownloader.ipc.IDownloadService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder binder) {
            return binder == null ? null : (IDownloadService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
