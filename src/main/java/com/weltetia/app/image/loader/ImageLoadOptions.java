/*
 * Holds image-loading settings, with defaults set where the fields are declared: placeholder and
 * failure images, scaling, fade, resize, decode config, retry, borders, color filter and fetch
 * level. Values are read through getters; setResizeOptions is the only setter and returns this for
 * chaining. The placeholder and failure getters look up a resource id first and fall back to a
 * stored Drawable.
 */
package com.weltetia.app.image.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.Postprocessor;
import com.jd.drawee.listener.ProgressCallback;

/**
 * Defines parameters for loading an image.
 */
public final class ImageLoadOptions {

    private int placeholderWidth = 0;
    /**
     * Resource ids of 0 mean unset; the getters then fall back to the matching Drawable field,
     * which may be null.
     */
    private int placeholderResId = 0;
    private int failureWidth = 0;
    private int failureResId = 0;
    private Drawable placeholderDrawable = null;
    private Drawable failureDrawable = null;
    private Drawable retryDrawable = null;
    private ScalingUtils.ScaleType roundingParams;

    private PointF focusPoint;
    /**
     * Fade, resize, tap-to-retry, retry-on-failure and fetch start enabled; auto-rotate and the
     * two preview/cache flags start off.
     */
    private boolean fadeEnabled = true;
    private boolean resizeEnabled = true;

    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private ResizeOptions resizeOptions;
    private boolean autoRotateEnabled = false;
    private Postprocessor postprocessor = null;
    private boolean tapToRetryEnabled = true;
    private boolean retryOnFailure = true;
    /**
     * An int flag: isBitmapFilterEnabled treats any nonzero value as true, so the default of 1
     * means enabled.
     */
    private int bitmapFilterEnabled = 1;

    private ProgressCallback requestSource;
    private String imageSourceName = null;
    /**
     * Width and height start at -1, not 0, which a caller can tell apart from any real size.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    private int borderWidth = 0;
    private int borderColor = 0;

    private ColorFilter colorFilter = null;

    private boolean fetchEnabled = true;
    private boolean localThumbnailPreview;
    private boolean progressiveRenderingEnabled;
    private RoundingParams progressiveRenderer;
    private boolean localFileCache;
    /**
     * Defaults to a full fetch rather than a cache-only level.
     */
    private ImageRequest.RequestLevel fetchMode = ImageRequest.RequestLevel.FULL_FETCH;

    public ImageLoadOptions() {
        super();
        // RGB_565 is the baseline decode config; getDecodeBitmapConfig reports it as null.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    public static ImageLoadOptions create() {
        return new ImageLoadOptions();
    }

    public Drawable getPlaceholderDrawable(Resources resources) {
        if (this.placeholderResId != 0) {
            // Resources.getDrawable throws Resources.NotFoundException if the id does not exist; a
            // stored placeholderDrawable is ignored whenever an id is set.
            return resources.getDrawable(placeholderResId);
        } else {
            return placeholderDrawable;
        }
    }

    public ImageLoadOptions setResizeOptions(ResizeOptions resizeOptions) {
        this.resizeOptions = resizeOptions;
        return this;
    }

    public Drawable getFailureDrawable(Resources resources) {
        if (this.failureResId != 0) {
            return resources.getDrawable(failureResId);
        } else {
            return failureDrawable;
        }
    }

    public boolean isLocalFileCache() {
        return localFileCache;
    }

    public boolean isLocalThumbnailPreview() {
        return localThumbnailPreview;
    }

    public boolean isProgressiveRenderingEnabled() {
        return progressiveRenderingEnabled;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public RoundingParams getProgressiveRenderer() {
        return progressiveRenderer;
    }

    public boolean isFadeEnabled() {
        return fadeEnabled;
    }

    public int getPlaceholderWidth() {
        return placeholderWidth;
    }

    public Bitmap.Config getDecodeBitmapConfig() {
        Bitmap.Config config = decodeOptions.inPreferredConfig;
        // For RGB_565, the value set in the constructor, this returns null, so a default instance
        // reports no config; any other config is returned as is.
        return config != Bitmap.Config.RGB_565 ? config : null;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    public Postprocessor getPostprocessor() {
        return postprocessor;
    }

    public boolean isAutoRotateEnabled() {
        return autoRotateEnabled;
    }

    public boolean isResizeEnabled() {
        return resizeEnabled;
    }

    public boolean isRetryOnFailure() {
        return retryOnFailure;
    }

    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    public ScalingUtils.ScaleType getRoundingParams() {
        return roundingParams;
    }

    public PointF getFocusPoint() {
        return focusPoint;
    }

    public ImageRequest.RequestLevel getFetchMode() {
        return fetchMode;
    }

    public String getImageSourceName() {
        return imageSourceName;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public ProgressCallback getRequestSource() {
        return requestSource;
    }

    public boolean isBitmapFilterEnabled() {
        // Example: the default 1 yields true, and 0 yields false.
        return bitmapFilterEnabled != 0;
    }

    public boolean isTapToRetryEnabled() {
        return tapToRetryEnabled;
    }
}
