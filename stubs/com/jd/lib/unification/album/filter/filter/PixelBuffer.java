/*
 * Stand-in for the album's off-screen EGL pixel buffer (GPUImage's PixelBuffer): getBitmap renders
 * the renderer's image and filter on the CPU (FilterImage) at the buffer's size.
 */
package com.jd.lib.unification.album.filter.filter;

import android.graphics.Bitmap;

public class PixelBuffer {
    private final int width;
    private final int height;
    private CommonFilterRenderer renderer;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(CommonFilterRenderer renderer) {
        this.renderer = renderer;
    }

    public Bitmap getBitmap() {
        Bitmap src = renderer.bitmap;
        if (src != null && (src.getWidth() != width || src.getHeight() != height)) {
            src = Bitmap.createScaledBitmap(src, width, height, true);
        }
        return FilterImage.apply(src, renderer.filter);
    }

    public void destroy() {
        renderer = null;
    }
}
