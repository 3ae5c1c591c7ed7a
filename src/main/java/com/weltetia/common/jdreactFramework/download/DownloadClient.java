/*
 * Forwards every configuration call and action to a pluggable DownloadDelegate; the client keeps
 * no state of its own beyond that delegate. setDelegate must therefore come before any other call.
 * Callers then set the save path, headers, retries, checksum and the other options, and finally
 * call start or pause. Results come back through DownloadCallback: start, integer progress against
 * a total, an error JSON object, the finished File, or cancel.
 */
package com.weltetia.common.jdreactFramework.download;

import com.jd.json.JsonObject;

import java.io.File;

public class DownloadClient {

    /**
     * Engine contract behind DownloadClient. Each abstract method receives the matching client
     * call unchanged, so the subclass decides what each value means, such as the timeout unit, the
     * priority scale or the chunk size.
     */
    public abstract static class DownloadDelegate {
        public abstract void start();

        public abstract void setPriority(int priority);

        public abstract void setConfig(DownloadParams config);

        public abstract void setCallback(DownloadCallback callback);

        public abstract void setSavePath(String savePath);

        public abstract void putExtra(String key, Object val);

        public abstract void putHeader(String key, String val);

        public abstract void setResumable(boolean resume);

        public abstract void pause();

        public abstract void setNotify(boolean notify);

        public abstract void setMaxRetry(int maxRetry);

        public abstract void setFileName(String fileName);

        public abstract void setUserAgent(String userAgent);

        public abstract void setAllowMobile(boolean enable);

        public abstract void setTimeout(int timeout);

        public abstract void setMd5(String md5);

        public abstract void setChunkSize(int size);

        public abstract void setTag(String tag);
    }

    /**
     * Null until setDelegate runs. Every forwarding method dereferences it without a check, so
     * calling any of them first throws NullPointerException.
     */
    DownloadDelegate delegate;

    public void start() {
        delegate.start();
    }

    /**
     * 设置下载优先级
     *
     * @param priority 权重
     */
    public void setPriority(int priority) {
        delegate.setPriority(priority);
    }

    public void setConfig(DownloadParams config) {
        delegate.setConfig(config);
    }

    /**
     * Settings already sent to a previous delegate are not copied over, because the client stores
     * none itself, so a newly set delegate must be configured again before start.
     */
    public void setDelegate(DownloadDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * 设置下载回调
     */
    public void setCallback(DownloadCallback callback) {
        delegate.setCallback(callback);
    }

    /**
     * 设置存储路径
     *
     * @param savePath 路径
     */
    public void setSavePath(String savePath) {
        delegate.setSavePath(savePath);
    }

    /**
     * 添加额外参数 key value
     */
    public void putExtra(String key, Object val) {
        delegate.putExtra(key, val);
    }

    public void putHeader(String key, String val) {
        delegate.putHeader(key, val);
    }

    /**
     * 是否断点续传
     */
    public void setResumable(boolean resume) {
        delegate.setResumable(resume);
    }

    /**
     * 暂停
     */
    public void pause() {
        delegate.pause();
    }

    public void setMaxRetry(int maxRetry) {
        delegate.setMaxRetry(maxRetry);
    }

    /**
     * 设置文件名称
     */
    public void setFileName(String fileName) {
        delegate.setFileName(fileName);
    }

    public void setNotify(boolean notify) {
        delegate.setNotify(notify);
    }

    public void setTimeout(int timeout) {
        delegate.setTimeout(timeout);
    }

    public void setUserAgent(String userAgent) {
        delegate.setUserAgent(userAgent);
    }

    public void setAllowMobile(boolean allowMobile) {
        delegate.setAllowMobile(allowMobile);
    }

    public void setChunkSize(int chunkSize) {
        delegate.setChunkSize(chunkSize);
    }

    public void setMd5(String md5) {
        delegate.setMd5(md5);
    }

    public void setTag(String tag) {
        delegate.setTag(tag);
    }


    /**
     * Events a delegate reports: onProgress carries total and progress as ints, onError carries a
     * JSON object and onSuccess carries the downloaded File.
     */
    public interface DownloadCallback {
        void onStart();

        void onProgress(int total, int progress);

        void onError(JsonObject error);

        void onSuccess(File filePath);

        void onCancel();
    }
}
