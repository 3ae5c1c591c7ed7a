/*
 * Callback for the outcome of a bitmap crop: a result or an error.
 */
package com.jd.lib.unification.album.mInterface;

import android.graphics.Bitmap;

public interface BitmapCropCallback {

    void onBitmapCropped(Bitmap bitmap);

    void onCropFailure(Throwable e);
}
