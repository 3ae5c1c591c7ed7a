/*
 * Mutable settings object handed to DownloadClient.setConfig; it holds save path, silent flag and
 * priority, but exposes a getter only for savePath.
 */
package com.weltetia.common.jdreactFramework.download;

public class DownloadParams {
    private String savePath;
    private boolean silent;
    private int priority;


    public String getSavePath() {
        return savePath;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
