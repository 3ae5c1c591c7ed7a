/*
 * File helpers for edit thumbnails: one returns a directory under the app cache, and the other
 * deletes a file tree.
 */
package com.jd.lib.unification.video.editor;

import android.content.Context;

import java.io.File;

public class PictureUtils {

    /**
     * 剪辑缩略图的临时目录（不存在时创建）
     */
    public static String getSaveEditThumbnailDir(Context context) {
        // Falls back to the internal cache when getExternalCacheDir returns null, for example when
        // external storage is unavailable.
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(root, "edit_thumbnail");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file, which ends the recursion there. Children are
        // removed before their parent because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
