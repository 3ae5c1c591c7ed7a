/*
 * Android service base that builds one DownloadServiceHandler in onCreate from a new Downloader
 * and passes binding, start commands and teardown to it. The local variant builds a
 * LocalDownloadBinder, whose getBinder returns null, and the remote variant builds a
 * RemoteDownloadBinder, which returns itself as the binder. The started flag is handed to the
 * handler before it is set, so the handler sees false only on the first start command of each
 * service instance.
 */
package com.jd.sdk.filedownloader.service.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jd.sdk.filedownloader.Downloader;
import com.jd.sdk.filedownloader.service.server.local.LocalDownloadBinder;
import com.jd.sdk.filedownloader.util.FileDownloadHelper;

public abstract class FileDownloadService extends Service {

    private DownloadServiceHandler server;
    private boolean started;

    @Override
    public IBinder onBind(Intent intent) {
        return server.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before createServer runs, so the downloader and handler are built after the static
        // context already points at this service.
        FileDownloadHelper.Context = this;
        server = createServer(new Downloader());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        server.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        server.onStart(intent, started);
        started = true;
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance starts with started false and may receive a null intent.
        return START_STICKY;
    }

    abstract DownloadServiceHandler createServer(Downloader downloader);


    /**
     * The download service whose handler runs in the process of your application program
     * and hands out no binder.
     */
    public static class FileDownloadLocalService extends FileDownloadService {

        @Override
        final DownloadServiceHandler createServer(Downloader downloader) {
            return new LocalDownloadBinder(downloader);
        }
    }

    /**
     * The download service which hands out a binder to its clients.
     */
    public static class FileDownloadRemoteService extends FileDownloadService {

        @Override
        final DownloadServiceHandler createServer(Downloader downloader) {
            return new RemoteDownloadBinder(downloader);
        }
    }
}
