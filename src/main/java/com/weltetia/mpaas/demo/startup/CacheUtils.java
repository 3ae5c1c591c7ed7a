package com.weltetia.mpaas.demo.startup;

import android.content.Context;

import java.io.File;

/**
 * Size and clearing of the app's internal and external cache folders.
 */
public class CacheUtils {

    /** Bytes in the internal cache folder. */
    public static long getCacheSize(Context context) {
        return size(context.getCacheDir());
    }

    /** Bytes in the external cache folder; 0 when there is none. */
    public static long getExternalCacheSize(Context context) {
        return size(context.getExternalCacheDir());
    }

    /** Deletes what the internal cache folder holds; false when something stayed. */
    public static boolean clearCache(Context context) {
        return clear(context.getCacheDir());
    }

    public static boolean clearExternalCache(Context context) {
        return clear(context.getExternalCacheDir());
    }

    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long sum = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                sum += size(child);
            }
        }
        return sum;
    }

    private static boolean clear(File dir) {
        boolean cleared = true;
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                cleared &= (!child.isDirectory() || clear(child)) && child.delete();
            }
        }
        return cleared;
    }
}
