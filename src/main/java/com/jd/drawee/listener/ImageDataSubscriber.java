/*
 * Listens for ImageInfo request outcomes (a new result, a failure or an empty result) and takes a
 * DataListener; every method body is empty, so the calls have no effect.
 */
package com.jd.drawee.listener;

import com.facebook.imagepipeline.image.ImageInfo;
import com.jd.image.drawee.ImageRequestListener;

/**
 * 图片data subscriber
 */
public class ImageDataSubscriber implements ImageRequestListener<ImageInfo> {

    public void setListener(final DataListener listener) {

    }

    @Override
    public void onNewResult(ImageInfo result) {

    }

    @Override
    public void onFailure(Throwable throwable) {

    }

    @Override
    public void onEmpty() {

    }

}
