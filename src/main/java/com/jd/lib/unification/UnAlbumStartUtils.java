/*
 * Provides static entry points that launch the album picker, the camera or video recorder, and the
 * media preview screens. Album and camera screens are started for a result with the caller's
 * request code, while previews use a plain start. Camera options in the album parameter are
 * translated into a separate video parameter before launch. String-path previews are wrapped as
 * image media items and routed through the same preview launcher.
 */
package com.jd.lib.unification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jd.lib.unification.album.activity.MediaPreviewActivity;
import com.jd.lib.unification.album.activity.PhotoAlbumActivity;
import com.jd.lib.unification.album.entity.AlbumParam;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.video.recorder.VideoRecorderActivity;

import java.util.ArrayList;

/**
 *  外部调用入口
 */
public class UnAlbumStartUtils {

    /**
     * 进入相册Activity
     * */
    public static void startAlbum(Activity activity, AlbumParam albumParam, int resultCode) {
        // A null activity means nothing is launched and no result will ever come back for the
        // request code.
        if(activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        if(albumParam != null) {
            intent.putExtra("albumParam", albumParam);
        }
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * 进入拍照录像Activity
     * */
    public static void startCamera(Activity activity, AlbumParam albumParam, String action, int resultCode) {
        if(activity == null) {
            return;
        }
        Intent intent = new Intent(activity, VideoRecorderActivity.class);
        // A fresh VideoParam is always attached, so a null albumParam launches the recorder with
        // that parameter's defaults untouched.
        VideoParam videoParam = new VideoParam();
        if(albumParam != null) {
            // Actions 1 and 3 enable video: action 1 maps to record control 0 and action 3 to 1,
            // while any other action, such as 2, maps to 2. The time strings must be numeric, or
            // parseInt throws NumberFormatException.
            if(albumParam.cameraOrVideoAction == 1 || albumParam.cameraOrVideoAction == 3) {
                videoParam.recordMaxTime = Integer.parseInt(albumParam.videoMaxTime);
                videoParam.recordMinTime = Integer.parseInt(albumParam.videoMinTime);

                if(albumParam.cameraOrVideoAction == 1) {
                    videoParam.recordFunctionControl = 0;
                } else {
                    videoParam.recordFunctionControl = 1;
                }

                //录制出视频后是否需要编辑页
                if(albumParam.videoEditorAction != 0) {
                    // The editor action is shifted down by one, so action 2 gives editor control
                    // 1. The cut limits are the record limits times 1000, so a max time of "15"
                    // becomes 15000.
                    videoParam.editorFunctionControl = albumParam.videoEditorAction - 1;
                    videoParam.needEditor = true;
                    videoParam.cutMaxTime = Long.parseLong(albumParam.videoMaxTime) * 1000;
                    videoParam.cutMinTime = Long.parseLong(albumParam.videoMinTime) * 1000;
                } else {
                    videoParam.needEditor = false;
                }
            } else {
                videoParam.recordFunctionControl = 2;
            }
            videoParam.needEditorPic = albumParam.needEditorPic;
            // Only the exact string "0" selects record state 0; every other action string selects
            // 1.
            if(action.equals("0")) {
                videoParam.recordCurrentState = Integer.valueOf("0");
            } else {
                videoParam.recordCurrentState = Integer.valueOf("1");
            }
            videoParam.cropShape = albumParam.cropShape;
            videoParam.cropCircleRadius = albumParam.cropCircleRadius;
            videoParam.cropRectX = albumParam.cropRectX;
            videoParam.cropRectY = albumParam.cropRectY;
            videoParam.coverImagePath = albumParam.coverImagePath;
            videoParam.isCoverImageBg = albumParam.isCoverImageBg;
            videoParam.cameraSupport = albumParam.cameraSupport;
        }

        intent.putExtra("videoParam", videoParam);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * 跳转预览页面
     *
     */
    public static void startPreview(Context ctx, ArrayList<LocalMedia> list, int position) {
        if (ctx == null || list == null || list.size() == 0) {
            return;
        }
        // Only positions past the end are reset to the first item; earlier positions are passed
        // through unchanged.
        if (position >= list.size()) {
            position = 0;
        }
        Intent newIntent = new Intent(ctx, MediaPreviewActivity.class);
        newIntent.putParcelableArrayListExtra("MEDIA_LIST", list);
        newIntent.putExtra("position", position);
        ctx.startActivity(newIntent);
    }

    /**
     * 跳转预览页面（跳转图片）
     *
     */
    public static void startPicturePreview(Context ctx, ArrayList<String> list, int position) {
        if (ctx == null || list == null || list.size() == 0) {
            return;
        }
        if (position >= list.size()) {
            position = 0;
        }
        // Empty paths are dropped and each remaining path is typed as JPEG. The position was
        // checked against the original list, so startPreview checks it again. With three paths,
        // one of them empty, position 2 is out of range for the two items left and resets to 0. If
        // all paths are empty, nothing opens.
        ArrayList<LocalMedia> localList = new ArrayList<>();
        for (String item : list) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            LocalMedia media = new LocalMedia();
            media.setPath(item);
            media.setPictureType("image/jpeg");
            localList.add(media);
        }
        startPreview(ctx, localList, position);
    }
}
