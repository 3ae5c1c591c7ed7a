/*
 * Serializable bundle of capture, video-editing, picture-cropping, cover and camera settings, with
 * public fields read and written directly.
 */
package com.jd.lib.unification.album.entity;

import java.io.Serializable;

/**
 * 拍摄与视频编辑参数。录制时长单位为秒，剪辑时长单位为毫秒。
 */
public class VideoParam implements Serializable {
    public int recordMaxTime = 10;
    public int recordMinTime = 3;
    /** 0 拍照+录制，1 仅录制，2 仅拍照 */
    public int recordFunctionControl;
    /** 0 录制，1 拍照 */
    public int recordCurrentState;
    /** 0 剪辑+滤镜，1 仅剪辑，2 仅滤镜 */
    public int editorFunctionControl;
    /**
     * 10000 ms here equals the 10 s default of recordMaxTime, and 3000 ms below equals the 3 s
     * recordMinTime.
     */
    public long cutMaxTime = 10000;
    public long cutMinTime = 3000;
    public boolean needEditor;
    public boolean needEditorPic;
    public int cropShape = -1;
    public float cropCircleRadius;
    public float cropRectX;
    public float cropRectY;
    public String coverImagePath;
    public boolean isCoverImageBg;
    /** 0 前后摄像头，1 仅后置，2 仅前置 */
    public int cameraSupport;
    public boolean isSquarePhoto;
    public int squarePhotoWidth;
    public String editorVideoPath;
}
