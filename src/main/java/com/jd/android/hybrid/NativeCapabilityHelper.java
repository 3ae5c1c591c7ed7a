/*
 * Launches native features for a hybrid page: the album, the camera, the code scanner, the video
 * player and voice recording. Camera, scan and record first ask PermissionHelper and return early
 * when it reports the permission is not granted; request codes 110 and 111 are passed along with
 * the prompt text. Recording state is a static flag shared by all callers, so startRecord and
 * stopRecord work as a pair. A second start is refused with a toast until stop clears the flag.
 * The VoiceRecord object carries the MediaRecorder and the output file name and path from the
 * start call to the stop call.
 */
package com.jd.android.hybrid;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.jd.android.hybrid.utils.PermissionHelper;
import com.jd.android.hybrid.utils.VoiceRecord;
import com.jd.android.webview.utils.Logger;
import com.jd.lib.un.scan.simple.SimpleScannerActivity;
import com.jd.lib.unification.UnAlbumStartUtils;
import com.jd.lib.unification.album.entity.AlbumParam;
import com.weltetia.common.video.VideoPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class NativeCapabilityHelper {
    private static final String[] CAMERA_PERMISSION = {
            permission.CAMERA
    };

    private static final String[] RECORD_PERMISSION = {
            permission.RECORD_AUDIO
    };

    private static final String[] STORAGE_PERMISSION = {
            permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Process-wide rather than per recorder, so only one recording can run at a time across every
     * VoiceRecord instance.
     */
    private static boolean isRecording = false;

    /**
     * Unlike the camera and scan methods, this one does no permission check first.
     */
    public static void openAlbum(Activity activity, int requestCode, AlbumParam albumParam) {
        UnAlbumStartUtils.startAlbum(activity, albumParam, requestCode);
    }

    /**
     * 打开相机
     */
    public static void openCamera(Activity activity, int requestCode, String type, AlbumParam albumParam) {
        //权限检测
        if (!PermissionHelper.checkPermissions(activity, CAMERA_PERMISSION, "为了正常使用扫码功能，请允许相机权限!", 110)) {
            return;
        }
        UnAlbumStartUtils.startCamera(activity, albumParam, type, requestCode);
    }

    /**
     * 播放视频
     */
    public static void playVideo(Context mContext, String videoUrl, String coverUrl, String exitOnEnd) {
        // VideoPlayerActivity receives exitOnEnd as a string under the same key, not as a boolean.
        Bundle params = new Bundle();
        params.putString("cover_img_url", coverUrl);
        params.putString("video_url", videoUrl);
        params.putString("exitOnEnd", exitOnEnd);
        Intent intent = new Intent();
        intent.putExtras(params);
        intent.setClass(mContext, VideoPlayerActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 原生扫码
     */
    public static void scan(Activity activity, int requestCode) {
        if (!PermissionHelper.checkPermissions(activity, CAMERA_PERMISSION, "为了正常使用扫码功能，请允许相机权限!", 110)) {
            return;
        }
        Intent scanActIntent = new Intent(activity, SimpleScannerActivity.class);
        // The scan result comes back to the activity's onActivityResult under the given
        // requestCode.
        activity.startActivityForResult(scanActIntent, requestCode);
    }

    /**
     * 开始录音
     */
    public static void startRecord(Activity activity, VoiceRecord recorder) {
        //录音权限
        if (!PermissionHelper.checkPermissions(activity, RECORD_PERMISSION, "为了正常使用录音功能，请允许录音权限！", 111)) {
            return;
        }
        // With a null recorder nothing happens once the permission check has passed.
        if (recorder != null) {
            if (!isRecording) {
                // The flag is set before prepare(), so the failure branch below must reset it.
                // Otherwise every later start would be refused.
                isRecording = true;
                Toast.makeText(activity, "开始录音！", Toast.LENGTH_LONG).show();
                // The recorder's existing MediaRecorder is reused if it has one; otherwise a new
                // one is created.
                if (recorder.mediaRecorder == null) {
                    recorder.mediaRecorder = new MediaRecorder();
                }
                // MediaRecorder needs the source, then the format, then the encoder, then the
                // output file, all before prepare(). Keep this order.
                recorder.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                String cacheDir = activity.getExternalCacheDir().getAbsolutePath();
                // The name is a 14-digit timestamp to the second plus ".3gp", so two starts within
                // the same second produce the same file name.
                String name = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA)) + ".3gp";
                recorder.fileName = name;
                recorder.filePath = cacheDir + File.separator + name;
                recorder.mediaRecorder.setOutputFile(recorder.filePath);

                try {
                    recorder.mediaRecorder.prepare();
                } catch (IOException e) {
                    Logger.e(VoiceRecord.TAG, "prepare() failed");
                    // On failure the recorder is released and dropped, so the next start builds a
                    // fresh MediaRecorder.
                    recorder.mediaRecorder.release();
                    recorder.mediaRecorder = null;
                    isRecording = false;
                    return;
                }
                recorder.mediaRecorder.start();
            } else {
                Toast.makeText(activity, "正在录音中，请先结束当前录音！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 停止当前录音
     */
    public static VoiceRecord stopRecord(Activity activity, VoiceRecord recorder) {
        // Stops only while the shared flag is set. Otherwise it shows a toast and returns null.
        if ((recorder != null && isRecording)) {
            Toast.makeText(activity, "录音结束！", Toast.LENGTH_LONG).show();
            try {
                // stop() throws a RuntimeException when no valid audio was captured, for example
                // when stop follows start at once. reset() lets release() run anyway.
                recorder.mediaRecorder.stop();
            } catch (RuntimeException stopException) {
                recorder.mediaRecorder.reset();
            }
            recorder.mediaRecorder.release();
            recorder.mediaRecorder = null;
            // fileName is cleared but filePath is kept, so the returned recorder still points at
            // the recorded file.
            recorder.fileName ="";
            isRecording = false;
            return recorder;
        } else {
            Toast.makeText(activity, "还未开始录音！", Toast.LENGTH_LONG).show();
        }
        return null;
    }
}
