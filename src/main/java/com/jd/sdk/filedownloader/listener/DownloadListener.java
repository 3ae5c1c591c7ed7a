package com.jd.sdk.filedownloader.listener;

/**
 * Callbacks of one download, called on the download thread. id is the task id that
 * FileDownloader.Task.start returns; total and soFar count bytes.
 */
public interface DownloadListener {

    void preStart(int id, long total, long soFar);

    void start(int id);

    void connected(int id, boolean resumed, long total, long soFar, String fileName);

    void progress(int id, long total, long soFar);

    void retry(int id, Throwable cause, int retryNo, long soFar);

    void cancel(int id);

    /**
     * @param localPath the downloaded file
     * @param reused    true when the file was already there and nothing was fetched
     */
    void complete(int id, String localPath, boolean reused);

    void error(int id, Throwable cause);

    void errorForNoWifi(int id);

    void pause(int id, long total, long soFar);
}
