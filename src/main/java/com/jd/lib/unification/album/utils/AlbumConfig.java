package com.jd.lib.unification.album.utils;

import android.app.Activity;
import android.content.Intent;

import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.video.recorder.VideoRecorderActivity;

/**
 * Fluent builder: every setter writes into the same VideoParam and returns this, so calls chain
 * before one of the start methods is called.
 */
public class AlbumConfig {

    private Activity activity;
    private VideoParam param;

    private AlbumConfig(Activity activity) {
        this.activity = activity;
        this.param = new VideoParam();
    }

    public static AlbumConfig from(Activity activity) {
        return new AlbumConfig(activity);
    }

    /**
     * 录制视频最小时长
     *
     * @param recordMinTime
     * @return
     */
    public AlbumConfig videoMinTime(int recordMinTime) {
        param.recordMinTime = recordMinTime;
        return this;
    }

    /**
     * 录制视频最大时长
     *
     * @param recordMaxTime
     * @return
     */
    public AlbumConfig videoMaxTime(int recordMaxTime) {
        param.recordMaxTime = recordMaxTime;
        return this;
    }


    /**
     * 录制视频当前状态
     *
     * @param recordCurrentState
     * @return
     */
    public AlbumConfig recordCurrentState(int recordCurrentState) {
        param.recordCurrentState = recordCurrentState;
        return this;
    }

    /**
     * 录制视频功能控制
     *
     * @param recordFunctionControl
     * @return
     */
    public AlbumConfig recordFunctionControl(int recordFunctionControl) {
        param.recordFunctionControl = recordFunctionControl;
        return this;
    }

    /**
     * Start the given activity class for a result
     *
     * @param activityClass activity to start
     * @param requestCode   request code passed to startActivityForResult
     */
    public void forResult(Class activityClass, int requestCode) {
        // With no activity nothing is started, so no result will ever come back for requestCode.
        if (activity == null) {
            return;
        }
        // Only the intent is built here; the configured VideoParam is not attached on this path.
        Intent intent = new Intent(activity, activityClass);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Start the camera page
     *
     * @param requestCode request code passed to startActivityForResult
     */
    public void startCameraPageForResult(int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, VideoRecorderActivity.class);
        // The receiving page must read the same "videoParam" key to get the configured settings.
        intent.putExtra("videoParam", param);
        activity.startActivityForResult(intent, requestCode);
    }
}
