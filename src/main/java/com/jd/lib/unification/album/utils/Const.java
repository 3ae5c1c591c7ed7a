/*
 * Shared constants for the album and recorder screens: grid column count, launch modes, request
 * codes, intent extra keys, result type codes, shooting modes, editor modes and recording limits
 * in seconds.
 */
package com.jd.lib.unification.album.utils;

public class Const {
    public static final int PHOTO_COLUMN_COUNT = 4;

    //可裁剪录制，仅调起拍摄，不调起相册
    public static final int LOAD_LOCAL_CAMERA = 1;
    //可裁剪录制，调起拍摄和相册拍摄
    public static final int LOAD_LOCAL_CAMERA_AND_VIDEO = 0;
    //不可裁剪录制 ，仅调起相册
    public static final int LOAD_LOCAL_VIDEO = 2;
    //作品跳转过来使用的，点击编辑按钮
    public static final int ACTION_NO_CAMERA_AND_VIDEO = 0;
    /**
     * ACTION_* values are a separate group from LOAD_LOCAL_*; equal numbers such as 0 and 1 mean
     * different things, so compare a value only against constants of its own group.
     */
    public static final int ACTION_CAMERA_AND_VIDEO = 1;
    public static final int ACTION_CAMERA = 2;
    public static final int ACTION_VIDEO = 3;

    //请求码
    public static final int OPEN_PIC_BEAUTIFY_REQUEST_CODE = 1005; // 图片美化
    /**
     * The request codes 1001 to 1005 are all distinct, which lets one onActivityResult handler
     * tell the launched pages apart.
     */
    public static final int OPEN_VIDEO_EDITOR_REQUEST_CODE = 1004; // 视频编辑
    public static final int PREVIEW_CLICK_REQUEST_CODE = 1003;  // 预览
    public static final int PICTURE_CLICK_REQUEST_CODE = 1002;  // 相册
    public static final int OPEN_CAMERA_REQUEST_CODE = 1001;    // 相机

    public static final String NEW_EDIT_PIC = "editPics";
    public static final String NEW_EDIT_VIDEO = "editVideos";

    /**
     * The three strings are intent extra names; the two int codes 100 and 101 defined with them
     * lie outside the 1001 to 1005 request-code range.
     */
    public static final String VIDEO_RECORD_RETURN_STATE = "videoRecordReturnState";
    public static final String VIDEO_RECORD_RETURN_PHOTO_PATH = "photoPath";
    public static final String VIDEO_RECORD_RETURN_VIDEO_PATH = "videoPath";
    public static final int VIDEO_RECORD_RETURN_IMAGE_TYPE = 101;
    public static final int VIDEO_RECORD_RETURN_VIDEO_TYPE = 100;

    // 拍摄
    public static final String SHOOT_VIDEO = "0";
    /**
     * Shooting modes are Strings, not ints, so compare them with equals rather than ==.
     */
    public static final String TAKE_PHOTO = "1";

    // 一键成片, 无剪切和滤镜, 默认
    public static final int VIDEO_EDITIR_NO_CROP_AND_FILTER = 0;
    // 一键成片，剪切和滤镜
    public static final int VIDEO_EDITIR_CROP_AND_FILTER = 1;
    // 一键成片，剪切
    public static final int VIDEO_EDITIR_CROP = 2;
    // 一键成片，视频滤镜
    public static final int VIDEO_EDITIR_FILTER = 3;
    //-------------------------------------------------------------------------------------
    // 视频时长
    //-------------------------------------------------------------------------------------
    // 录制视频最短时间， 单位是秒
    public static final long VIDEO_MIN_DURATION = 3;
    // 录制视频最长时间，用以控制录制时间， 单位是秒
    public static final long VIDEO_MAX_DURATION = 10;
}
