package com.jd.chappie;

/**
 * Callbacks for each patch stage: check, download, install and load. Every stage after check has
 * one success and one error call.
 */
public interface EventListener {
    /**
     * check patch end call
     */
    void onCheckPatch(boolean hasPatch, int newVersion);

    /**
     * start download patch
     */
    void onStartDownloadPatch(String path, String md5);

    /**
     * download patch success
     */
    void onDownloadPatchSuccess();

    /**
     * download patch error
     */
    void onDownloadPatchError();

    /**
     * start install patch
     */
    void onStartInstallPatch();

    /**
     * install patch success
     */
    void onInstallPatchSuccess();

    /**
     * install patch error
     */
    void onInstallPatchError();

    /**
     * load patch success
     */
    void onLoadPatchSuccess();

    /**
     * load patch error
     */
    void onLoadPatchError();
}
