/*
 * Wraps Fresco's image pipeline behind two loads: decoded images for views and encoded bytes for
 * callers. Each load makes sure the pipeline is started, builds an ImageRequest from the uri and
 * the optional ImageLoadOptions, then subscribes one shared subscriber. That subscriber waits for
 * the final result, hands it to a per-load Consumer and closes the pipeline's reference
 * afterwards, while failures and cancellations go straight to the ImageLoadCallback.
 */
package com.jd.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.weltetia.app.image.loader.ImageLoadOptions;
import com.weltetia.mpaas.demo.utils.ContextUtils;

import java.util.concurrent.Executor;

/**
 * Loads images through Fresco's pipeline, which it starts on first use with the application
 * context (Java memory and decoders, no native code).
 */
public class ImageLoadHelper {

    /**
     * Loads the image of uri; an ImageView shows it, any other view gets it as its background. The
     * callback hears the image's size on the main thread.
     */
    public static void loadImage(Uri uri, final View view, ImageLoadOptions options,
                                 final ImageLoadCallback<ImageInfo> callback) {
        // A null view passes a null context, so the pipeline must already be started or
        // ContextUtils must supply a context.
        init(view == null ? null : view.getContext());
        DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline()
                .fetchDecodedImage(buildRequest(uri, options), null);
        // The immediate UI executor runs the subscriber at once when already on the main thread
        // and posts it otherwise, so the view is only touched on the main thread.
        subscribe(source, UiThreadImmediateExecutorService.getInstance(), callback, new Consumer<CloseableImage>() {
            @Override
            public void accept(CloseableReference<CloseableImage> ref) {
                CloseableImage image = ref.get();
                // Images that are not a CloseableBitmap are not put on the view, but the callback
                // still hears success.
                if (view != null && image instanceof CloseableBitmap) {
                    Bitmap underlying = ((CloseableBitmap) image).getUnderlyingBitmap();
                    // The pipeline reuses its bitmap once the reference closes, so the view gets a copy.
                    Bitmap bitmap = underlying.copy(underlying.getConfig() != null ? underlying.getConfig() : Bitmap.Config.ARGB_8888, false);
                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageBitmap(bitmap);
                    } else {
                        // A background drawable is stretched to the view's bounds.
                        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                    }
                }
                if (callback != null) {
                    // The callback gets the CloseableImage itself as its ImageInfo while the
                    // reference is still open; subscribe closes it right after accept returns.
                    callback.onLoadSuccess(image);
                }
            }
        });
    }

    /**
     * Loads the image's encoded bytes; the EncodedImage handed to the callback (on a pipeline
     * thread) holds its own reference to them, so they stay readable after the callback returns
     * until it is closed or collected.
     */
    public static void loadEncodedImage(String url, ImageLoadOptions options, final ImageLoadCallback<EncodedImage> callback) {
        // Passes no context, so the pipeline must have been started earlier or ContextUtils must
        // hold a context.
        init(null);
        DataSource<CloseableReference<PooledByteBuffer>> source = Fresco.getImagePipeline()
                .fetchEncodedImage(buildRequest(Uri.parse(url), options), null);
        // CallerThreadExecutor runs the subscriber on whichever pipeline thread delivers the
        // result.
        subscribe(source, CallerThreadExecutor.getInstance(), callback, new Consumer<PooledByteBuffer>() {
            @Override
            public void accept(CloseableReference<PooledByteBuffer> ref) {
                EncodedImage image = new EncodedImage(ref);
                if (callback != null) {
                    callback.onLoadSuccess(image);
                }
            }
        });
    }

    /**
     * Per-load step that receives the open result; it must not keep ref, which is closed as soon
     * as accept returns.
     */
    private interface Consumer<T> {
        void accept(CloseableReference<T> ref);
    }

    /**
     * Shared by both loads: a final result goes to the consumer, a missing result or a failure to
     * onLoadFailure, a cancellation to onLoadCancel.
     */
    private static <T> void subscribe(DataSource<CloseableReference<T>> source, Executor executor,
                                      final ImageLoadCallback<?> callback, final Consumer<T> consumer) {
        source.subscribe(new BaseDataSubscriber<CloseableReference<T>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<T>> dataSource) {
                // Intermediate results, such as progressive scans, are skipped; only the final one
                // is consumed.
                if (!dataSource.isFinished()) {
                    return;
                }
                // The reference returned here is owned by this method, hence the close in finally.
                CloseableReference<T> ref = dataSource.getResult();
                if (ref == null) {
                    // A finished source with no result counts as a failure; with no failure cause
                    // the callback gets an IllegalStateException "no image".
                    onFailureImpl(dataSource);
                    return;
                }
                try {
                    consumer.accept(ref);
                } finally {
                    // Closing in finally releases the pipeline's memory even when the consumer or
                    // the callback throws.
                    CloseableReference.closeSafely(ref);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<T>> dataSource) {
                if (callback != null) {
                    Throwable cause = dataSource.getFailureCause();
                    callback.onLoadFailure(cause != null ? cause : new IllegalStateException("no image"));
                }
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<T>> dataSource) {
                if (callback != null) {
                    callback.onLoadCancel();
                }
            }
        }, executor);
    }

    /**
     * With null options the request keeps the pipeline's defaults for every setting.
     */
    private static ImageRequest buildRequest(Uri uri, ImageLoadOptions options) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        if (options != null) {
            // Auto-rotation follows the image's EXIF orientation, otherwise rotation is disabled;
            // the fetch mode becomes the lowest permitted request level, so a cache level keeps
            // the pipeline off the network.
            builder.setResizeOptions(options.getResizeOptions())
                    .setPostprocessor(options.getPostprocessor())
                    .setRotationOptions(options.isAutoRotateEnabled() ? RotationOptions.autoRotate() : RotationOptions.disableRotation())
                    .setLowestPermittedRequestLevel(options.getFetchMode())
                    .setProgressiveRenderingEnabled(options.isProgressiveRenderingEnabled())
                    .setLocalThumbnailPreviewsEnabled(options.isLocalThumbnailPreview())
                    .setRequestListener(options.getRequestSource());
            // A decode bitmap config is set only when given; otherwise the pipeline's default
            // applies.
            if (options.getDecodeBitmapConfig() != null) {
                builder.setImageDecodeOptions(ImageDecodeOptions.newBuilder()
                        .setBitmapConfig(options.getDecodeBitmapConfig()).build());
            }
        }
        return builder.build();
    }

    /**
     * Starts Fresco once, with the application context (ContextUtils, else the given view's).
     */
    private static synchronized void init(Context context) {
        // Once started, later calls return at once, so the first caller's context is the one the
        // pipeline keeps.
        if (Fresco.hasBeenInitialized()) {
            return;
        }
        // ContextUtils wins over the view's context, and only an application context is handed
        // over, so the pipeline holds no activity.
        Context app = ContextUtils.getContext() != null ? ContextUtils.getContext() : context.getApplicationContext();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build();
        Fresco.initialize(app, config, null, false);
    }
}
