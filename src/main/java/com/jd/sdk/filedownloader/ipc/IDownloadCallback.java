package com.jd.sdk.filedownloader.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import com.jd.sdk.filedownloader.event.DownloadEvent;

/**
 * A client of the bound download service that wants every DownloadEvent.
 */
public interface IDownloadCallback extends IInterface {

    void onEvent(DownloadEvent event) throws RemoteException;
}
