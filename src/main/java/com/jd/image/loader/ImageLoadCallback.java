package com.jd.image.loader;

/**
 * The outcome of one ImageLoadHelper load, on the main thread for decoded images and on a pipeline
 * thread for encoded ones.
 */
public interface ImageLoadCallback<T> {
    void onLoadSuccess(T result);

    void onLoadFailure(Throwable throwable);

    void onLoadCancel();
}
