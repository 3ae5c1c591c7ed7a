/*
 * Stand-in for the album's GL renderer (GPUImage's GPUImageRenderer): it holds the filter and the
 * image; PixelBuffer renders them on the CPU through FilterImage.
 */
package com.jd.lib.unification.album.filter.filter;

import android.graphics.Bitmap;

public class CommonFilterRenderer {
    final CommonFilter filter;
    Bitmap bitmap;

    public CommonFilterRenderer(CommonFilter filter) {
        this.filter = filter;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
    }

    public void setScaleType(FilterImage.ScaleType scaleType) {
    }

    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        this.bitmap = bitmap;
    }

    public void deleteImage() {
        bitmap = null;
    }
}
