/*
 * Hosts a camera preview and a square mask, and drives video recording and photo capture through a
 * CameraManager. initSurface must run first: it registers a surface callback that opens the camera
 * when the surface is created and frees it when the surface is destroyed. record picks a new .mp4
 * path, configures and starts a MediaRecorder on the unlocked camera, and runs a 10 ms Timer that
 * reports progress and stops at the time limit. takePhoto rotates and optionally crops the
 * captured bitmap, then writes it to a new .jpg on a background thread.
 */
package com.jd.lib.unification.video.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.jd.lib.unification.album.filter.video.VideoUtil;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ScreenUtils;
import com.weltetia.common.unification.statusbar.UnStatusBarTintUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the recorder's error listener, so a recording error cancels the timer, resets the
 * recorder and reports failure.
 */
public class VideoRecorderView extends FrameLayout implements MediaRecorder.OnErrorListener {
    private static final String TAG = "VideoRecorderView";
    private Context mContext;

    /**
     * Base directory for the video and pictures subfolders. Unless setRootFile supplied one, it is
     * set on first use to the public Pictures directory on API 19+ or to the external storage root
     * below that.
     */
    private File mRootFile;
    private static final String VIDEO_DIR = "video";
    private static final String PIC_DIR = "pictures";

    /**
     * The last value passed to record or takePhoto. Only 0, 90, 180 and 270 map to a rotation in
     * getRotationDegree; any other value gives 0.
     */
    private int orientation;
    private CameraManager cameraManager;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private MediaRecorder mMediaRecorder;
    // 录像最大时间限制
    private int mRecordMaxTime = 10000;
    // 录像总时间
    private int mTimeCount;
    // 计时器
    private Timer mTimer;
    /**
     * Told of a normal finish when the timer reaches the limit, and of failure when setup throws
     * or the recorder reports an error.
     */
    private OnRecordFinishListener mOnRecordFinishListener;
    // 记录视频文件
    private File mVecordFile = null;
    /**
     * Set by createPictureFile. The file is written asynchronously, so it may not exist yet when
     * the photo listener runs.
     */
    private File mPicFile = null;

    // 正方形图片
    private boolean isSquarePhoto;
    /**
     * Side length in px of the square crop, used both for the mask rectangle and for the crop in
     * VideoUtil.toTurn.
     */
    private int squarePhotoWidth;
    /**
     * Fixed top offset of the square (80dp in px), shared by the mask rectangle and the crop.
     */
    private int squareMarginTop;
    private PhotoMaskView maskView;
    private OnRecordProgressListener onRecordProgressListener;

    public VideoRecorderView(Context context) {
        this(context, null);
    }

    public VideoRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The inflated layout must contain the surfaceview and maskView ids; later calls dereference
     * both views without null checks.
     */
    public VideoRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        cameraManager = new CameraManager(mContext);
        LayoutInflater.from(context).inflate(R.layout.lib_uni_video_recorder_view, this);
        mSurfaceView = findViewById(R.id.surfaceview);
        squareMarginTop = ScreenUtils.dip2px(mContext, 80f);
        maskView = findViewById(R.id.maskView);
    }

    /**
     * mSurfaceHolder stays null until this runs, and initRecord dereferences it, so this must
     * precede record. The camera id is used when the surface is created. Each call adds another
     * callback.
     */
    public void initSurface(int openCameraId) {
        /* 获取SurfaceHolder对象*/
        mSurfaceHolder = mSurfaceView.getHolder();
        /* 添加SurfaceHolder回调函数*/
        mSurfaceHolder.addCallback(new CustomCallBack(openCameraId));
        /* 设置该SurfaceView自己不管理的缓冲区*/
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * The timer ticks every 10 ms after delayTime, and mTimeCount starts at -10, so the first tick
     * reports 0. With the default 10000 limit and value 200, the stop fires when the count reaches
     * 10200, after 1021 ticks. On the HM1SW model it fires at 9800 with no delay. The check is an
     * exact match, so it fires only if limit + value is a non-negative multiple of 10. Ticks,
     * stop() and the listener calls run on the Timer thread.
     */
    public void record(int orientation, OnRecordFinishListener listener) {
        this.orientation = orientation;
        this.mOnRecordFinishListener = listener;
        createRecordDir();
        try {
            //从-10开始计时，延时开始计时
            mTimeCount = -10;
            int preTimeCount = 200;
            long delayTime = 700;
            if (UnStatusBarTintUtil.equalsModel("HM1SW")) {
                preTimeCount = -200;
                delayTime = 0;
            }
            // Final copy so the anonymous task can read the threshold offset.
            final int value = preTimeCount;
            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mTimeCount += 10;
                    if (onRecordProgressListener != null) {
                        onRecordProgressListener.onProgressChanged(mRecordMaxTime, mTimeCount);
                    }
                    if (mTimeCount == (mRecordMaxTime + value)) {
                        stop();
                        if (mOnRecordFinishListener != null) {
                            mOnRecordFinishListener.onRecordFinish();
                        }
                    }
                }
            };
            // Setup runs before scheduling, so a failure reaches the catch before any tick. The
            // catch cancels the unscheduled timer and reports failure.
            initRecord();
            mTimer.schedule(task, delayTime, 10L);
        } catch (Exception ex) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            if (mOnRecordFinishListener != null) {
                mOnRecordFinishListener.onRecordFailed();
            }
        }
    }

    /**
     * A new picture path is created before capture. The callback rotates using the orientation
     * just stored, starts the save, and hands the processed bitmap to the listener without waiting
     * for the write.
     */
    public void takePhoto(int orientation, final CameraManager.OnFinishPicListener listener) {
        this.orientation = orientation;
        createPictureFile();
        cameraManager.takePicture(new CameraManager.OnFinishPicListener() {
            @Override
            public void onFinishPic(Bitmap bitmap) {
                Bitmap cmp = VideoUtil.toTurn(mContext, bitmap, getRotationDegree(),
                        isSquarePhoto, squarePhotoWidth, squareMarginTop);
                saveBitmapToSd(cmp, mPicFile);
                if (listener != null) {
                    listener.onFinishPic(cmp);
                }
            }

            @Override
            public void onFailedPic() {
                if (listener != null) {
                    listener.onFailedPic();
                }
            }
        });
    }

    /**
     * Writes at JPEG quality 100 on a new thread. On any exception the partial file is deleted;
     * close errors are ignored.
     */
    private void saveBitmapToSd(final Bitmap bitmap, final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                } catch (Exception ex) {
                    file.delete();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 初始化
     *
     * @throws IOException 异常
     */
    private void initRecord() throws IOException {

        // The recorder is reused across recordings, and reset returns it to its initial state. The
        // camera is unlocked before setCamera so MediaRecorder can drive it. Call order matters
        // for MediaRecorder: sources before output format, format before encoders and size,
        // prepare before start. Failures while setting sources are swallowed.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        mMediaRecorder.reset();
        if (cameraManager.getCamera() != null) {
            cameraManager.unLock();
            mMediaRecorder.setCamera(cameraManager.getCamera());
        }

        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());

        //设置视频图像的录入源
        try {
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        } catch (Exception ex) {
        }
        //设置音频录入源
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (Exception ex) {
        }

        // 131072 bps is 128 kbit/s of stereo AAC at 44.1 kHz.
        mMediaRecorder.setAudioEncodingBitRate(131072);
        mMediaRecorder.setAudioChannels(2);
        mMediaRecorder.setAudioSamplingRate(44100);

        //set output format
        try {
            // Falls back to the platform default container if MPEG-4 is rejected.
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        } catch (Exception ex) {
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        }

        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        // 设置视频的宽，高
        mMediaRecorder.setVideoSize(cameraManager.getVideoWidth(), cameraManager.getVideoHeight());

        int videoBitRate = VideoUtil.getVideoBitRate(cameraManager.getVideoWidth(), cameraManager.getVideoHeight());


        // The bitrate comes from VideoUtil for the camera's video size. The max duration set below
        // is the limit plus 500 ms, so the timer normally stops the recording first.
        mMediaRecorder.setVideoEncodingBitRate(videoBitRate);
        //设置记录会话的最大持续时间（毫秒）
        mMediaRecorder.setMaxDuration(mRecordMaxTime + 500);

        // -1 means no rate is set and the recorder default is kept.
        int framRate = VideoUtil.getFramRate();
        if (framRate != -1) {
            mMediaRecorder.setVideoFrameRate(framRate);
        }

        // Stores rotation metadata in the file instead of rotating frames.
        mMediaRecorder.setOrientationHint(getRotationDegree());

        // mVecordFile was just set by createRecordDir in record.
        mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());

        // A start failure is wrapped as IOException so record's catch reports it as a failed
        // recording.
        mMediaRecorder.prepare();
        try {
            mMediaRecorder.start();
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    // 切换前后摄像头
    public void changeCameraFaceing() {
        cameraManager.changeCameraFaceing();
    }

    // 打开/关闭闪光灯
    public boolean openOrCloseLight(int position) {
       return cameraManager.openOrCloseLight(position);

    }

    public void closeLight() {
        cameraManager.closeLight();
    }

    // 创建录制视频目录
    private void createRecordDir() {

        // The directory and file name are rebuilt on every recording, and the name is the current
        // time in milliseconds.
        if (mRootFile == null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mRootFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            } else {
                mRootFile = Environment.getExternalStorageDirectory();
            }
        }

        File vDir = new File(mRootFile, VIDEO_DIR);
        if (!vDir.exists()) {
            vDir.mkdirs();
        }

        try {
            mVecordFile = new File(vDir, System.currentTimeMillis() + ".mp4");
        } catch (Exception e) {
        }
    }

    /**
     * Same root resolution as createRecordDir. takePhoto ignores the return value and reads
     * mPicFile.
     */
    private File createPictureFile() {
        if (mRootFile == null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mRootFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            } else {
                mRootFile = Environment.getExternalStorageDirectory();
            }
        }

        File pDir = new File(mRootFile, PIC_DIR);
        if (!pDir.exists()) {
            pDir.mkdirs();
        }

        mPicFile = new File(pDir, System.currentTimeMillis() + ".jpg");
        return mPicFile;
    }

    /**
     * 停止录制
     */
    public void stop() {
        // Also called from the timer thread when the limit is reached.
        stopRecord();
        stopPreview();
    }

    /**
     * 释放资源
     */
    public void release() {
        // Nulling the recorder makes the next initRecord create a new one. The camera is freed
        // afterwards.
        releaseRecord();
        // 释放资源
        cameraManager.freeCameraResource();
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        cameraManager.stopPreview();
    }

    /**
     * 开始预览
     */
    public void startPreview() {
        cameraManager.startPreview();
    }

    // 停止录制
    public synchronized void stopRecord() {

        // Synchronized with releaseRecord on this view. The timer is cancelled first so no tick
        // runs after stopping. The error listener is cleared before stop, and stop exceptions are
        // swallowed. The recorder is kept for reuse.
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            try {
                mMediaRecorder.stop();
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Release errors are ignored, and the field is nulled either way.
     */
    private synchronized void releaseRecord() {

        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            try {
                mMediaRecorder.release();
            } catch (Exception ex) {
            }
        }
        mMediaRecorder = null;
    }

    /**
     * The tick count in ms. It can be -10 before the first tick and excludes the initial delay.
     */
    public int getTimeCount() {
        return mTimeCount;
    }

    public File getVecordFile() {
        return mVecordFile;
    }

    public void deleteVocordFile() {
        if (mVecordFile != null) {
            mVecordFile.delete();// 删除文件
        }
    }

    public void deletePicFile() {
        if (mPicFile != null) {
            mPicFile.delete();// 删除文件
        }
    }

    public File getPicFile() {
        return mPicFile;
    }

    /**
     * Overwritten by the next record call.
     */
    public void setVecordFile(File vecordFile) {
        mVecordFile = vecordFile;
    }

    public void setPicFile(File picFile) {
        this.mPicFile = picFile;
    }

    /**
     * Read by the running task on every tick and by initRecord, so set it before record.
     */
    public void setRecordMaxTime(int recordMaxTime) {
        mRecordMaxTime = recordMaxTime;
    }

    public void setOnRecordProgressListener(OnRecordProgressListener listener) {
        this.onRecordProgressListener = listener;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        try {
            if (mr != null) {
                mr.reset();
            }
        } catch (Exception ex) {
        }
        if (mOnRecordFinishListener != null) {
            mOnRecordFinishListener.onRecordFailed();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        mSurfaceView.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    public interface OnRecordFinishListener {
        void onRecordFinish();

        void onRecordFailed();
    }

    public interface OnRecordProgressListener {
        void onProgressChanged(int max, int progress);
    }

    /**
     * Opens the camera with the stored id when the surface exists. An IOException from opening is
     * swallowed, leaving no camera for recording.
     */
    private class CustomCallBack implements SurfaceHolder.Callback {
        private int camera;

        public CustomCallBack(int camera) {
            this.camera = camera;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {// 创建时被调用
            try {
                cameraManager.initCamera(holder, camera);
            } catch (IOException e) {
            }

        }

        @Override// 当Surface的状态（大小和格式）发生变化的时候会调用该函数，在surfaceCreated调用后该函数至少会被调用一次
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override// 销毁时被调用
        public void surfaceDestroyed(SurfaceHolder holder) {
            cameraManager.freeCameraResource();
        }
    }

    /**
     * Maps device orientation to output rotation. The back camera (id 0) at orientation 0 gives 90
     * and the front camera (id 1) gives 270. On Nexus5X the back camera at 0 gives 270 instead.
     */
    private int getRotationDegree() {
        if (UnStatusBarTintUtil.equalsModel("Nexus5X") && cameraManager.getCameraID() == 0) {
            if (orientation == 0) {
                return 270;
            } else if (orientation == 180) {
                return 90;
            } else if (orientation == 90) {
                return 0;
            } else if (orientation == 270) {
                return 180;
            }
        } else {
            if (orientation == 0) {
                return cameraManager.getCameraID() == 1 ? 270 : 90;
            } else if (orientation == 180) {
                return cameraManager.getCameraID() == 1 ? 90 : 270;
            } else if (orientation == 90) {
                return 180;
            } else if (orientation == 270) {
                return 0;
            }
        }
        return 0;
    }


    public void setRootFile(File rootFile) {
        this.mRootFile = rootFile;
    }

    /**
     * @return 当前摄像头ID
     */
    public int getCameraPosition() {
        return cameraManager.getCameraID();
    }

    /**
     * Affects only later captures; the mask is unchanged.
     */
    public void setSquarePhoto(boolean isSquarePhoto) {
        this.isSquarePhoto = isSquarePhoto;
    }

    /**
     * Recomputes the mask rectangle immediately, so set the width before showing the mask.
     */
    public void setSquarePhotoWidth(int squarePhotoWidth) {
        this.squarePhotoWidth = squarePhotoWidth;
        maskView.setCenterRect(createCenterScreenRect());
    }

    public void setMaskViewVisibility(int visibility) {
        maskView.setVisibility(visibility);
    }

    /**
     * The rectangle is centered horizontally at the fixed top offset. For a 1080 px screen and
     * width 600, left = 540 - 300 = 240 and right = 840; bottom = top + 600.
     */
    private Rect createCenterScreenRect() {
        int left = ScreenUtils.getScreenWidth(mContext) / 2 - squarePhotoWidth / 2;
        int top = squareMarginTop;
        int right = left + squarePhotoWidth;
        int bottom = top + squarePhotoWidth;
        return new Rect(left, top, right, bottom);
    }
}
