/*
 * Result callback for EventUploader.reportEvents: success is reported only for a code-0 reply,
 * failure otherwise.
 */
package com.jd.chappie.server;

/**
 * 事件上报结果回调
 */
public interface UploadListener {
    void onUploadSuccess();

    void onUploadFailure();
}
