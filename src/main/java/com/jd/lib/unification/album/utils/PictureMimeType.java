/*
 * Classifies mime strings as video by a case-sensitive "video" prefix and builds a video mime from
 * a file extension.
 */
package com.jd.lib.unification.album.utils;

import com.jd.lib.unification.album.entity.LocalMedia;

public class PictureMimeType {

    public static boolean isVideo(String pictureType) {
        return pictureType != null && pictureType.startsWith("video");
    }

    public static boolean isVideo(LocalMedia media) {
        return media != null && isVideo(media.getPictureType());
    }

    /**
     * 由文件后缀得到视频 mime，例如 a.3gp 为 video/3gp，无后缀为 video/mp4
     */
    public static String createVideoType(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // A null path or a trailing dot, as in clip., gives video/mp4; clip.MOV gives video/mov.
        if (dot < 0 || dot == path.length() - 1) {
            return "video/mp4";
        }
        return "video/" + path.substring(dot + 1).toLowerCase();
    }
}
