/*
 * Case-insensitive check: a.AVI and b.avi both return true.
 */
package com.jd.lib.unification.album.utils;

class PictureMimeTypeUtil {

    /**
     * 过滤播放器不支持的视频格式，true 表示丢弃
     */
    static boolean filterVideo(String path) {
        return path.toLowerCase().endsWith(".avi");
    }
}
