package com.jd.android.webview.provider;

import android.view.View;

import java.io.InputStream;

/**
 * Loads images for the web container: the host app's implementation is registered via
 * WebSdk.register and created by ProviderManager.instanceOf.
 */
public interface IImageLoaderProvider extends IBaseProvider {

    /**
     * Shows the image of url in view and answers the listener with its size.
     */
    void displayImage(String url, View view, ImageLoaderListener<ImageInfo> listener);

    /**
     * Answers the listener with the image's encoded bytes.
     */
    void getEncodedImage(String url, ImageLoaderListener<InputStream> listener);

    interface ImageLoaderListener<T> {
        void onSuccess(T result);

        void onFailure(Throwable throwable);
    }

    class ImageInfo {
        public final int width;
        public final int height;

        public ImageInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
