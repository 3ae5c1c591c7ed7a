/*
 * Receives a download's outcome: success with its DownloadInfo, integer progress, or an error
 * string.
 */
package com.weltetia.common.jdreactFramework.download;

public interface DownloadListener {
    void notifySuccess(DownloadInfo downloadInfo);

    void onProgress(int progress);

    void onError(String error);
}
