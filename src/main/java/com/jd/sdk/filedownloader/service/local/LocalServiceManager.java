package com.jd.sdk.filedownloader.service.local;

import com.jd.sdk.filedownloader.FileDownloader;
import com.jd.sdk.filedownloader.service.server.local.LocalDownloadBinder;
import com.jd.sdk.filedownloader.service.server.local.LocalServiceCallback;

/**
 * Joins FileDownloader to the in-process service: the service hands its binder over on each start,
 * and when it is destroyed the next task starts it again.
 */
public final class LocalServiceManager {

    public static final class Holder {
        private static final LocalServiceManager INSTANCE = new LocalServiceManager();

        public static LocalServiceManager getInstance() {
            return INSTANCE;
        }
    }

    private final LocalServiceCallback callback = new LocalServiceCallback() {
        @Override
        public void start() {
            FileDownloader.getInstance().onConnected(null);
        }

        @Override
        public void setBinder(LocalDownloadBinder binder) {
            FileDownloader.getInstance().onConnected(binder);
        }
    };

    public LocalServiceCallback getCallback() {
        return callback;
    }
}
