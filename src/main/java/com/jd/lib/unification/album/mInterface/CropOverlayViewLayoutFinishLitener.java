/*
 * Callback that receives a float array describing the crop image.
 */
package com.jd.lib.unification.album.mInterface;

public interface CropOverlayViewLayoutFinishLitener {
    void cropImageInfo(float[] pairs);
}
