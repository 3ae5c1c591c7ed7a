package com.jd.android.hybrid.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks pictures before a page gets them.
 */
public final class ImageUtil {

    /**
     * Decodes the file at uri subsampled to about maxWidth x maxHeight and writes it in format and
     * quality to destinationDir/prefix+name (name null: the source file's name).
     */
    public static File compressImage(Context context, Uri uri, int maxWidth, int maxHeight,
                                     Bitmap.CompressFormat format, Bitmap.Config bitmapConfig, int quality,
                                     String destinationDir, String prefix, String name) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(uri.getPath(), options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth / maxWidth, options.outHeight / maxHeight));
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = bitmapConfig;
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        File out = new File(destinationDir, prefix + (name != null ? name : new File(uri.getPath()).getName()));
        return write(bitmap, out, format, quality);
    }

    /**
     * A copy of the picture with both sides times ratio, or null when that can't be made.
     */
    public static File scaleImage(File file, double ratio) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio),
                    (int) (bitmap.getHeight() * ratio), true);
            return write(scaled, new File(file.getParent(), "scaled_" + file.getName()), Bitmap.CompressFormat.JPEG, 100);
        } catch (Exception e) {
            return null;
        }
    }

    private static File write(Bitmap bitmap, File out, Bitmap.CompressFormat format, int quality) throws IOException {
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(format, quality, stream);
        }
        return out;
    }
}
