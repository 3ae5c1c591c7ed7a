/*
 * Turns a file's EXIF orientation tag into a rotation in degrees.
 */
package com.jd.lib.unification.album.utils;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;

/**
 * Package-private; only code in this package can call it.
 */
class ExifUtil {

    /**
     * 读取图片旋转角度：0、90、180 或 270
     */
    static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Missing tags, the normal orientation and the flip or transpose orientations all
                // give 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file is treated as unrotated.
            return 0;
        }
    }
}
