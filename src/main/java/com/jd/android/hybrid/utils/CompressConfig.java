package com.jd.android.hybrid.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Settings of ImageUtil.compressImage; the Builder fills the defaults (720 x 1280, JPEG at 80,
 * the cache dir's hybrid_images, the source file's name).
 */
public final class CompressConfig {
    public Context context;
    public int maxWidth = 720;
    public int maxHeight = 1280;
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    public int quality = 80;
    public String destinationDirectoryPath;
    public String fileNamePrefix = "";
    public String fileName;

    public static final class Builder {
        public final CompressConfig config = new CompressConfig();

        public Builder(Context context) {
            config.context = context;
            config.destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "hybrid_images";
        }
    }
}
