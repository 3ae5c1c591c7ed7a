package com.jd.sdk.filedownloader.event;

/**
 * The state of one download, handed to the registered IDownloadCallbacks when the task asked for
 * broadcasts.
 */
public class DownloadEvent {
    public static final int STARTED = 1;
    public static final int CONNECTED = 2;
    public static final int PROGRESS = 3;
    public static final int RETRY = 4;
    public static final int COMPLETED = 5;
    public static final int PAUSED = 6;
    public static final int ERROR = -1;

    public final int id;
    public final int status;
    public final long soFar;
    public final long total;

    public DownloadEvent(int id, int status, long soFar, long total) {
        this.id = id;
        this.status = status;
        this.soFar = soFar;
        this.total = total;
    }
}
