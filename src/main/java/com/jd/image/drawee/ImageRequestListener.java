package com.jd.image.drawee;

/**
 * Receives the outcome of one image request: a result, a failure, or no data.
 */
public interface ImageRequestListener<T> {

    void onNewResult(T result);

    void onFailure(Throwable throwable);

    void onEmpty();
}
