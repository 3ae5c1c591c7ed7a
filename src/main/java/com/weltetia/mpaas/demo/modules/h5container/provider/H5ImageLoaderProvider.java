/*
 * Adapts the image-loading helper to the web container's image provider interface, so the
 * container can ask for either a displayed image or the raw encoded bytes of a URL. Each method
 * passes the URL to the helper along with an anonymous callback, and that callback forwards
 * success and failure to the caller's listener. Cancellation does nothing, and an empty or null
 * URL returns at once, so in both cases the listener gets no callback.
 */
package com.weltetia.mpaas.demo.modules.h5container.provider;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.facebook.imagepipeline.image.EncodedImage;
import com.jd.android.webview.provider.IImageLoaderProvider;
import com.jd.image.loader.ImageLoadCallback;
import com.jd.image.loader.ImageLoadHelper;

import java.io.InputStream;

public class H5ImageLoaderProvider implements IImageLoaderProvider {

    @Override
    public void displayImage(String url, View view,
                             final ImageLoaderListener<ImageInfo> listener) {
        if (TextUtils.isEmpty(url)) return;
        // The pipeline's image info is reduced to the provider's own info type, which carries only
        // width and height.
        ImageLoadHelper.loadImage(Uri.parse(url), view,
                null, new ImageLoadCallback<com.facebook.imagepipeline.image.ImageInfo>() {
                    @Override
                    public void onLoadSuccess(com.facebook.imagepipeline.image.ImageInfo result) {
                        if(listener != null){
                            listener.onSuccess(new ImageInfo(result.getWidth(),result.getHeight()));
                        }
                    }

                    @Override
                    public void onLoadFailure(Throwable throwable) {
                        if(listener != null){
                            listener.onFailure(throwable);
                        }
                    }

                    @Override
                    public void onLoadCancel() {

                    }
                });
    }

    @Override
    public void getEncodedImage(String url, final ImageLoaderListener<InputStream> listener) {
        if (TextUtils.isEmpty(url)) return;
        ImageLoadHelper.loadEncodedImage(url, null, new ImageLoadCallback<EncodedImage>() {
            @Override
            public void onLoadSuccess(EncodedImage result) {
                // A null encoded result is dropped without a failure callback, so the listener
                // hears neither success nor failure.
                if(listener != null && result != null){
                    listener.onSuccess(result.getInputStream());
                }
            }

            @Override
            public void onLoadFailure(Throwable throwable) {
                if(listener != null){
                    listener.onFailure(throwable);
                }
            }

            @Override
            public void onLoadCancel() {

            }
        });
    }


}
