/*
 * Runs a full-screen camera screen that records a short video or takes a photo, previews the
 * result, and returns the file path to the caller or passes it on to a video or image editor
 * first. Startup is chained through permission callbacks: camera and storage (request 400) lead to
 * initView and initData, which read the VideoParam extra; in video mode the audio grant (request
 * 500) then leads to contimueInitData. Capture callbacks post handler messages that swap the live
 * recorderView for playerView and show cancel and finish buttons. The fields currentState,
 * isRecord and canOnTouch are shared by clicks, swipes and lifecycle methods. Every discarded
 * capture file is queued in deleteFiles and deleted in onDestroy.
 */
package com.jd.lib.unification.video.recorder;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jd.lib.unification.album.entity.ImageParam;
import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.album.filter.video.VideoUtil;
import com.jd.lib.unification.album.utils.permission.annotation.PermissionFail;
import com.jd.lib.unification.album.utils.permission.annotation.PermissionSuccess;
import com.jd.lib.unification.album.utils.permission.core.PermissionHelper;
import com.jd.lib.unification.image.editor.ImageEditorActivity;
import com.jd.lib.unification.video.VideoToast;
import com.jd.lib.unification.video.editor.VideoEditorActivity;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ScreenUtils;
import com.weltetia.common.widget.image.UnNetImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 录制视频的界面
 *
 */
public class VideoRecorderActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "VideoRecorderActivity";

    //摄像头切换、状态控制
    private TextView cameraTv, ligthTv, backTv, centerTv, leftTv, rightTv;
    //时间进度条，进度条圆圈，中间拍摄按钮
    private LinearLayout progressLayout;
    //拍摄时的总布局
    private RelativeLayout bottomLayout;
    //拍摄视图
    private VideoRecorderView recorderView;
    //播放视图
    private VideoPlayerView playerView;
    //拍摄之后的操作层
    private RelativeLayout finishBtLayout;
    //拍摄之后的取消和完成
    private TextView cancelTv, finishTv;
    //拍摄按钮吗，中心圈
    private TextView circleImgView;
    /**
     * Maximum progress is recordMaxTime * 10, so a 10 s limit gives a range of 0 to 100 that the
     * RECORD_PROGRESS handler fills from currentTime.
     */
    private CircleProgressView progressView;
    //拍摄时间
    private TextView timeTv;
    //顶部栏
    private RelativeLayout titleLayout;
    /**
     * Stays null when the intent has no VideoParam extra. When present it is also changed
     * (editorVideoPath) and sent on to the video editor.
     */
    private VideoParam videoParam;
    /**
     * Seconds. Compared as recordMinTime * 1000 against the recorder's time count when the user
     * stops recording, so a take must run past that to be kept.
     */
    private int recordMinTime = 3;
    /**
     * Seconds. Sent to the recorder as recordMaxTime * 1000, used as recordMaxTime * 10 for the
     * progress maximum, and shown as the countdown start.
     */
    private int recordMaxTime = 10;
    /**
     * Last elapsed time reported by the recorder's progress listener, in the same unit as its
     * totalTime. Cleared to 0 by resetData.
     */
    private int currentTime = 0;
    /**
     * Always one of 0, 90, 180 or 270, set by rotateViews from the orientation listener and passed
     * to record and takePhoto.
     */
    private int currentOrientation = 0;
    /**
     * Running rotation applied to the icons. It accumulates deltas and is never wrapped, so it can
     * go past 360 or below 0.
     */
    private float currentRotate = 0;
    /**
     * True from the start of recording until finish, failure or a manual stop. onPause leaves it
     * true so onResume can reset the interrupted take.
     */
    private boolean isRecord = false;
    //功能控制：0:视频和图片；1:仅视频；2：仅图片
    private int functionControl = 0;
    /**
     * Decides whether the capture button records or shoots, which file cancel and finish act on,
     * and what the light toggle receives.
     */
    private int currentState = 0;//0视频录制，1图片拍摄
    //0:后摄和前摄；1：仅后摄；2：仅前摄
    private int cameraSupport = 0;
    /**
     * Output folder "jdimage" inside Pictures (API 19+) or inside the external storage root. It is
     * handed to the recorder.
     */
    private File rootFile;

    /**
     * Touch-down and touch-up x positions. onTouchEvent compares them to detect a horizontal swipe
     * of more than 50 px.
     */
    private float downX = 0;
    private float upX = 0;
    /**
     * Cleared when a capture starts so a swipe cannot switch modes mid-capture. resetData sets it
     * again.
     */
    private boolean canOnTouch = true;
    /**
     * The four animations are built lazily on first use and reset before reuse instead of being
     * rebuilt.
     */
    private Animation cancelAnim;
    private Animation finishAnim;
    private Animation titleAnim;
    private Animation bottomAnim;

    /**
     * Overlay image shown in photo mode. coverImagePath holds either a numeric resource id or a
     * string passed to setImage, and isCoverImageBg picks background or image for the id case.
     */
    private UnNetImageView coverImage;
    private String coverImagePath;
    private boolean isCoverImageBg;

    /**
     * When isSquarePhoto is set, photo mode shows the recorder's mask and the recorder receives
     * squarePhotoWidth, which defaults to the screen width.
     */
    private boolean isSquarePhoto;
    private int squarePhotoWidth = 0;
    /**
     * Files from cancelled, failed or too-short captures. Entries can be null and are only deleted
     * in onDestroy.
     */
    private List<File> deleteFiles = new ArrayList<File>();

    /**
     * Handler message codes. RECORD_FINISH and PICTURE_FINISH also serve as request codes for the
     * video and image editors in onActivityResult.
     */
    private static final int RECORD_PROGRESS = 100;
    private static final int RECORD_FINISH = 101;
    private static final int PICTURE_FINISH = 102;
    private static final int PICTURE_FAILED = 103;
    private static final int RECORD_FAILED = 104;
    /**
     * Bound to the thread that creates the activity. The progress listener calls handleMessage
     * directly, so it may run on the recorder's callback thread; each case wraps its UI work in
     * runOnUiThread for that reason.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORD_PROGRESS:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Countdown rounds up while a second is partly left. With totalTime
                            // 10000 and currentTime 2300 the remainder is 7700, which is not a
                            // multiple of 1000, so it shows 8. At 3000 it shows 7. A negative
                            // remainder falls to the else branch, so -500 shows 0.
                            int totalTime = msg.arg1;//总共时间
                            if ((totalTime - currentTime) % 1000 != 0 && totalTime - currentTime >= 0) {
                                timeTv.setText(((totalTime - currentTime) / 1000 + 1) + "");
                            } else {
                                timeTv.setText(((totalTime - currentTime) / 1000) + "");
                            }
                            // Scales elapsed time to the progress range. With max 100, totalTime
                            // 10000 and currentTime 2300 this gives 23.
                            progressView.setProgress((int) (1.0 * progressView.getMaxProgress() / totalTime * currentTime));
                        }
                    });
                    break;
                case RECORD_FINISH:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Recording done: the light goes off, the controls are hidden, the
                            // cancel and finish buttons slide in, and the new file plays in
                            // playerView over the hidden recorder.
                            closeLight();
                            bottomLayout.setVisibility(View.GONE);//界面刷新显示
                            progressLayout.setVisibility(View.GONE);
                            finishBtLayout.setVisibility(View.VISIBLE);
                            if (cancelAnim == null) {
                                cancelAnim = VideoUtil.getTranslateXAnim(0.2f, null);
                            } else {
                                cancelAnim.reset();
                            }
                            cancelTv.startAnimation(cancelAnim);

                            if (finishAnim == null) {
                                finishAnim = VideoUtil.getTranslateXAnim(-0.2f, null);
                            } else {
                                finishAnim.reset();
                            }
                            finishTv.startAnimation(finishAnim);
                            // An empty path is used when the recorder holds no file.
                            String videoPath = "";
                            if (recorderView.getVecordFile() != null) {
                                videoPath = recorderView.getVecordFile().getPath();
                            }
                            playerView.setVisibility(View.VISIBLE);
                            // Returning true marks the error as handled after the toast, so
                            // MediaPlayer does not go on to call its completion listener.
                            playerView.playVideo(videoPath, new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    VideoToast.showToast(VideoRecorderActivity.this, VideoRecorderActivity.this.getResources().getString(R.string.uni_video_play_error),
                                            ScreenUtils.dip2px(VideoRecorderActivity.this, 170));
                                    return true;
                                }
                            });
                            recorderView.setVisibility(View.GONE);
                        }
                    });
                    break;
                case PICTURE_FINISH:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Photo done: also hides the title bar, then shows the captured bitmap
                            // in playerView instead of the camera.
                            titleLayout.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);//界面刷新显示
                            finishBtLayout.setVisibility(View.VISIBLE);
                            if (cancelAnim == null) {
                                cancelAnim = VideoUtil.getTranslateXAnim(0.2f, null);
                            } else {
                                cancelAnim.reset();
                            }
                            cancelTv.startAnimation(cancelAnim);

                            if (finishAnim == null) {
                                finishAnim = VideoUtil.getTranslateXAnim(-0.2f, null);
                            } else {
                                finishAnim.reset();
                            }
                            finishTv.startAnimation(finishAnim);
                            closeLight();
                            playerView.setVisibility(View.VISIBLE);
                            // The bitmap arrives under the "picBitmap" key put there by
                            // onFinishPic in onClick.
                            Bitmap bitmap = (Bitmap) msg.getData().get("picBitmap");
                            playerView.playPic(bitmap);
                            recorderView.setVisibility(View.GONE);
                        }
                    });
                    break;
                case PICTURE_FAILED:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoToast.showToast(VideoRecorderActivity.this, VideoRecorderActivity.this.getResources().getString(R.string.uni_video_pic_failed),
                                    ScreenUtils.dip2px(VideoRecorderActivity.this, 170));
                            // Queues the failed photo file for deletion, clears it, resets the UI,
                            // and restarts the camera by releasing it and then starting preview.
                            deleteFiles.add(recorderView.getPicFile());
                            recorderView.setPicFile(null);
                            resetData();
                            recorderView.release();
                            recorderView.startPreview();
                        }
                    });
                    break;
                case RECORD_FAILED:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            VideoToast.showToast(VideoRecorderActivity.this, VideoRecorderActivity.this.getResources().getString(R.string.uni_video_record_failed),
                                    ScreenUtils.dip2px(VideoRecorderActivity.this, 170));
                            // Recording failure follows the same steps as a failed photo, using
                            // the video file.
                            deleteFiles.add(recorderView.getVecordFile());
                            recorderView.setVecordFile(null);
                            resetData();
                            recorderView.release();
                            recorderView.startPreview();
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_uni_video_recorder_activity);
        titleLayout = findViewById(R.id.titleLayout);
        backTv = findViewById(R.id.backTv);
        cameraTv = findViewById(R.id.cameraTv);
        ligthTv = findViewById(R.id.lightTv);
        bottomLayout = findViewById(R.id.bottomLayout);
        leftTv = findViewById(R.id.leftTv);
        centerTv = findViewById(R.id.centerTv);
        rightTv = findViewById(R.id.rightTv);
        progressLayout = findViewById(R.id.progressLayout);
        recorderView = findViewById(R.id.recorderview);
        playerView = findViewById(R.id.playview);
        backTv.setOnClickListener(this);
        cameraTv.setOnClickListener(this);
        ligthTv.setOnClickListener(this);
        // The player stays hidden until a capture completes.
        playerView.setVisibility(View.GONE);
        timeTv = findViewById(R.id.timeTv);
        circleImgView = findViewById(R.id.circleImage);
        progressView = findViewById(R.id.circleProgressbar);
        finishBtLayout = findViewById(R.id.finishBtLayout);
        cancelTv = findViewById(R.id.cancelTv);
        finishTv = findViewById(R.id.finishTv);
        coverImage = findViewById(R.id.coverImage);

        // Nothing else is set up until the camera and storage grant arrives. The capture controls
        // get their listeners only in initView.
        checkPermissions();
    }

    private void checkPermissions() {
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // PermissionHelper reports back to this activity's methods annotated with the matching
        // requestCode, here 400.
        PermissionHelper.with(this)
                .permissions(permissions)
                .requestCode(400)
                .lisener(this)
                .request();
    }

    @PermissionSuccess(requestCode = 400)
    public void onSucessCamera() {
        initView();
    }

    @PermissionFail(requestCode = 400)
    public void onFailCamera() {
        // The screen cannot work without the camera and storage grant, so denial closes it.
        finish();
    }

    /**
     * Capture, mode-switch and result buttons become clickable only here, after permission is
     * granted.
     */
    private void initView() {
        recorderView.setVisibility(View.VISIBLE);
        leftTv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        circleImgView.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        finishTv.setOnClickListener(this);
        initData();
    }


    private void initData() {
        // Default square size. A positive videoParam.squarePhotoWidth overrides it below.
        squarePhotoWidth = ScreenUtils.getScreenWidth(this);
        if (rootFile == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                rootFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            else
                rootFile = Environment.getExternalStorageDirectory();
        }

        // rootFile is replaced by its "jdimage" child here and created if missing.
        rootFile = new File(rootFile, "jdimage");
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        // Without a VideoParam extra the defaults above are kept and setup continues with them.
        if (getIntent().getSerializableExtra("videoParam") instanceof VideoParam)
            videoParam = (VideoParam) getIntent().getSerializableExtra("videoParam");
        // Every capture setting, including mode and time limits, comes from videoParam when it is
        // present.
        if (videoParam != null) {
            functionControl = videoParam.recordFunctionControl;
            currentState = videoParam.recordCurrentState;
            recordMaxTime = videoParam.recordMaxTime;
            recordMinTime = videoParam.recordMinTime;
            isSquarePhoto = videoParam.isSquarePhoto;
            coverImagePath = videoParam.coverImagePath;
            isCoverImageBg = videoParam.isCoverImageBg;
            // A zero or negative width falls back to the screen width.
            squarePhotoWidth = videoParam.squarePhotoWidth > 0 ? videoParam.squarePhotoWidth : ScreenUtils.getScreenWidth(this);
            cameraSupport = videoParam.cameraSupport;
        }
        // Any camera restriction hides the switch button and moves the light button to the right
        // edge with a 15 dp margin.
        if (cameraSupport != 0) {
            cameraTv.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ligthTv.getLayoutParams();
            params.rightMargin = ScreenUtils.dip2px(this, 15);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // Front-only support opens the surface with 1 and hides the light. Every other value opens
        // it with 0.
        if (cameraSupport == 2) {
            recorderView.initSurface(1);
            ligthTv.setVisibility(View.GONE);
        } else
            recorderView.initSurface(0);
        // Video mode needs the audio grant (request 500) before finishing setup, and denial closes
        // the screen. Photo mode continues at once.
        if (currentState == 0) {
            String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            PermissionHelper.with(this)
                    .permissions(permissions)
                    .requestCode(500)
                    .lisener(this)
                    .request();
        } else {
            contimueInitData();
        }

    }

    @PermissionSuccess(requestCode = 500)
    public void onSucess() {
        contimueInitData();
    }

    @PermissionFail(requestCode = 500)
    public void onFail() {
        finish();
    }

    /**
     * Runs after all needed permissions. It applies the mode UI first, then sends the time limits,
     * square settings and output folder to the recorder.
     */
    private void contimueInitData() {
        functionControl();
        progressView.setMaxProgress(recordMaxTime * 10);
        recorderView.setRecordMaxTime(recordMaxTime * 1000);
        recorderView.setSquarePhoto(isSquarePhoto);
        recorderView.setSquarePhotoWidth(squarePhotoWidth);
        timeTv.setText(recordMaxTime + "");
        recorderView.setRootFile(rootFile);
        // Stores the elapsed time and then calls handleMessage synchronously instead of queuing
        // the message, so the update is built on the listener's thread.
        recorderView.setOnRecordProgressListener(new VideoRecorderView.OnRecordProgressListener() {
            @Override
            public void onProgressChanged(int totalTime, int time) {
                currentTime = time;
                Message msg = new Message();
                msg.arg1 = totalTime;
                msg.what = RECORD_PROGRESS;
                handler.handleMessage(msg);
            }
        });

        //        内置了一套OrientationEventListener，方向改变到时候调用
        mOrientationListener = new OrientationEventListener(VideoRecorderActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, which happens when the
                // device lies flat, so the last orientation is kept.
                if (rotation == -1)
                    return;
                int orientation;
                //设置竖屏和三种横屏状态代表的 角度值
                if ((rotation <= 350 && rotation >= 10)) {
                    if (rotation > 80 && rotation < 100) {// 反向横屏
                        orientation = 90;
                    } else if (rotation > 170 && rotation < 190) {// 反向竖屏
                        orientation = 180;
                    } else if (rotation > 260 && rotation < 280) {// 正向横屏
                        orientation = 270;
                    } else return;
                } else {// 竖屏
                    orientation = 0;
                }
                rotateViews(orientation);
            }
        };

    }

    @Override
    public void onClick(View v) {
        // Any click dismisses a visible toast first.
        VideoToast.cancel();
        if (v.getId() == R.id.circleImage) {
            // In video mode a tap starts recording only when idle; stopping is done through
            // progressLayout. In photo mode each tap takes a picture.
            if (currentState == 0) {
                if (!isRecord) {
                    // Both callbacks clear isRecord and queue a message, so the UI change runs
                    // later on the handler's thread.
                    recorderView.record(currentOrientation, new VideoRecorderView.OnRecordFinishListener() {
                        @Override
                        public void onRecordFinish() {
                            isRecord = false;
                            handler.sendEmptyMessage(RECORD_FINISH);
                        }

                        @Override
                        public void onRecordFailed() {
                            isRecord = false;
                            handler.sendEmptyMessage(RECORD_FAILED);
                        }
                    });//录制调用
                    isRecord = true;
                    if (titleAnim == null) {
                        titleAnim = VideoUtil.getTranslateYAnim(-1f, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        titleAnim.reset();
                    }
                    // The title bar slides up and the bottom bar slides down and both are hidden.
                    // The bottom animation's start shows progressLayout, which is the stop
                    // control.
                    titleLayout.startAnimation(titleAnim);
                    titleLayout.setVisibility(View.GONE);
                    if (bottomAnim == null) {
                        bottomAnim = VideoUtil.getTranslateYAnim(1f, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                progressLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        bottomAnim.reset();
                    }
                    bottomLayout.startAnimation(bottomAnim);
                    bottomLayout.setVisibility(View.GONE);
                    canOnTouch = false;
                }
            } else {
                // The callback hides the cover image and sends the bitmap in a Bundle. The button
                // stays disabled until resetData re-enables it, which blocks repeat shots.
                recorderView.takePhoto(currentOrientation, new CameraManager.OnFinishPicListener() {
                    @Override
                    public void onFinishPic(Bitmap bitmap) {
                        Message msg = new Message();
                        msg.what = PICTURE_FINISH;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("picBitmap", bitmap);
                        msg.setData(bundle);
                        coverImage.setVisibility(View.GONE);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailedPic() {
                        handler.sendEmptyMessage(PICTURE_FAILED);
                    }
                });
                circleImgView.setEnabled(false);
                canOnTouch = false;
            }
        } else if (v.getId() == R.id.progressLayout) {
            // Manual stop. A take is kept only if getTimeCount is above recordMinTime * 1000: with
            // a 3 s minimum, 3000 is too short and 3001 is kept. A short take is queued for
            // deletion and the preview restarts.
            recorderView.stop();
            isRecord = false;
            if (recorderView.getTimeCount() > recordMinTime * 1000) {
                handler.sendEmptyMessage(RECORD_FINISH);
            } else {
                VideoToast.showToast(this, getResources().getString(R.string.uni_video_re_recording, recordMinTime + ""),
                        ScreenUtils.dip2px(this, 170));
                deleteFiles.add(recorderView.getVecordFile());
                recorderView.setVecordFile(null);
                resetData();
                recorderView.startPreview();
            }

        } else if (v.getId() == R.id.leftTv) {//切换到拍照
            setSelectPic();
        } else if (v.getId() == R.id.rightTv) {//切换到视频
            setSelectVideo();
        } else if (v.getId() == R.id.backTv) {//返回
            finish();
        } else if (v.getId() == R.id.cameraTv) {//前后摄像头切换
            // The light is switched off before changing cameras. The light button is hidden while
            // getCameraPosition is 1 and otherwise shown with the off icon.
            recorderView.closeLight();
            recorderView.changeCameraFaceing();
            if (recorderView.getCameraPosition() == 1) {//是前置摄像头
                ligthTv.setVisibility(View.GONE);
            } else {
                ligthTv.setVisibility(View.VISIBLE);
                ligthTv.setBackgroundResource(R.drawable.lib_uni_video_recoder_light_close);
            }
        } else if (v.getId() == R.id.lightTv) {//灯光打开和关闭
            // The boolean from openOrCloseLight picks the icon, and the current mode is passed in.
            if (recorderView.openOrCloseLight(currentState)) {//灯光变为打开状态
                ligthTv.setBackgroundResource(R.drawable.lib_uni_video_recoder_light_open);
            } else {
                ligthTv.setBackgroundResource(R.drawable.lib_uni_video_recoder_light_close);
            }
        } else if (v.getId() == R.id.cancelTv) {//拍摄之后 取消按钮
            // Cancel discards the current capture into deleteFiles and returns to the preview
            // layout. In photo mode the cover image comes back too.
            if (currentState == 0) {
                deleteFiles.add(recorderView.getVecordFile());
                recorderView.setVecordFile(null);
            } else {
                coverImage.setVisibility(View.VISIBLE);
                deleteFiles.add(recorderView.getPicFile());
                recorderView.setPicFile(null);
            }
            resetData();
        } else if (v.getId() == R.id.finishTv) {//拍摄之后 确定按钮
            if (currentState == 0) {
                // The video is added to the gallery before either branch, so an edited output does
                // not replace this entry.
                VideoUtil.galleryAddPic(this, recorderView.getVecordFile());
                // With needEditor the raw path goes into videoParam for VideoEditorActivity. The
                // outcome returns in onActivityResult under RECORD_FINISH, and playback stops now.
                if (videoParam != null && videoParam.needEditor) {
                    if (recorderView.getVecordFile() != null) {
                        videoParam.editorVideoPath = recorderView.getVecordFile().getAbsolutePath();
                    }
                    Intent intent = new Intent(this, VideoEditorActivity.class);
                    intent.putExtra("videoParam", videoParam);
                    startActivityForResult(intent, RECORD_FINISH);
                    playerView.destory();
                } else {
                    Intent intent = getIntent();
                    intent.putExtra("videoRecordReturnState", 100);
                    if (recorderView.getVecordFile() != null) {
                        intent.putExtra("videoPath", recorderView.getVecordFile().getAbsolutePath());
                    }
                    // The starting intent is reused as the result, with return state 100 for video
                    // and 101 for photo.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                VideoUtil.galleryAddPic(this, recorderView.getPicFile());
                // The editor opens when videoParam asks for beautifying or for a crop shape 0 or 1.
                if (videoParam != null && (videoParam.needEditorPic || videoParam.cropShape == 0 || videoParam.cropShape == 1)) {
                    ImageParam imageParam = new ImageParam();
                    if (recorderView.getPicFile() != null) {
                        imageParam.editorImagePath = recorderView.getPicFile().getAbsolutePath();
                    }
                    // editorFunction encodes the job: crop plus beautify gives 0, crop only gives
                    // 1, and beautify only gives 2. For example cropShape 1 with needEditorPic
                    // false gives 1.
                    if ((videoParam.cropShape == 0 || videoParam.cropShape == 1) && videoParam.needEditorPic)
                        imageParam.editorFunction = 0;
                    else if (videoParam.cropShape == 0 || videoParam.cropShape == 1)
                        imageParam.editorFunction = 1;
                    else if (videoParam.needEditorPic)
                        imageParam.editorFunction = 2;
                    else
                        imageParam.editorFunction = -1;
                    // The crop shape and its circle radius and rect values are copied as given,
                    // for the image editor to apply.
                    imageParam.cropShape = videoParam.cropShape;
                    imageParam.cropCircleRadius = videoParam.cropCircleRadius;
                    imageParam.cropRectX = videoParam.cropRectX;
                    imageParam.cropRectY = videoParam.cropRectY;
                    Intent intent = new Intent(this, ImageEditorActivity.class);
                    intent.putExtra("imageParam", imageParam);
                    startActivityForResult(intent, PICTURE_FINISH);
                    playerView.destory();
                } else {
                    // The photo result uses return state 101 and the "photoPath" key.
                    Intent intent = getIntent();
                    intent.putExtra("videoRecordReturnState", 101);
                    if (recorderView.getPicFile() != null) {
                        intent.putExtra("photoPath", recorderView.getPicFile().getAbsolutePath());
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * Only RESULT_OK is handled. An editor that reports editorReturn true has its output forwarded
     * as this screen's result on the same intent; false returns to the preview layout.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECORD_FINISH && resultCode == RESULT_OK) {//视频剪辑结束后回调
            if (data == null)
                return;
            boolean isFinish = data.getBooleanExtra("editorReturn", false);
            if (isFinish) {
                String videoPath = data.getStringExtra("videoEditorOutPath");
                data.putExtra("videoRecordReturnState", 100);
                data.putExtra("videoPath", videoPath);
                setResult(RESULT_OK, data);
                finish();
            } else
                resetData();
        } else if (requestCode == PICTURE_FINISH && resultCode == RESULT_OK) {//图片编辑结束后回调
            if (data == null)
                return;
            boolean isFinish = data.getBooleanExtra("editorReturn", false);
            if (isFinish) {
                // The image editor's output path is forwarded under "photoPath".
                String videoPath = data.getStringExtra("imageEditorReturnPath");
                data.putExtra("videoRecordReturnState", 101);
                data.putExtra("photoPath", videoPath);
                setResult(RESULT_OK, data);
                finish();
            } else
                resetData();
        }

    }

    //功能控制：0:视频和图片；1:仅视频；2：仅图片
    private void functionControl() {
        // Mode 0 picks photo or video from currentState. Video goes through setSelectVideo, so its
        // labels change only after the audio grant (request 600). Modes 1 and 2 lock one mode with
        // blank side labels. Other values change nothing.
        switch (functionControl) {
            case 0:
                if (currentState == 1) {
                    setSelectPic();
                } else {
                    setSelectVideo();
                }
                break;
            case 1:
                centerTv.setText(getString(R.string.uni_video_video));
                leftTv.setText("");
                rightTv.setText("");
                currentState = 0;
                circleImgView.setText(getResources().getString(R.string.uni_video_click_take));
                break;
            case 2:
                centerTv.setText(getString(R.string.uni_video_photo));
                leftTv.setText("");
                rightTv.setText("");
                currentState = 1;
                circleImgView.setText("");
                setCoverImage();
                if (isSquarePhoto)
                    recorderView.setMaskViewVisibility(View.VISIBLE);
                else
                    recorderView.setMaskViewVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns the screen to its pre-capture layout and flags. It does not restart the camera, so
     * callers that need live preview call startPreview afterwards.
     */
    private void resetData() {
        recorderView.setVisibility(View.VISIBLE);
        playerView.destory();
        playerView.setVisibility(View.GONE);
        currentTime = 0;
        isRecord = false;
        canOnTouch = true;
        if (bottomAnim != null) {
            bottomAnim.cancel();
        }
        bottomLayout.clearAnimation();
        if (titleAnim != null) {
            titleAnim.cancel();
        }
        titleLayout.clearAnimation();
        closeLight();
        ligthTv.setVisibility(View.VISIBLE);
        ligthTv.setBackgroundResource(R.drawable.lib_uni_video_recoder_light_close);
        progressLayout.setVisibility(View.GONE);
        // progressView is also set to -1 here.
        progressView.setProgress(-1);
        finishBtLayout.setVisibility(View.GONE);
        cancelTv.clearAnimation();
        finishTv.clearAnimation();
        bottomLayout.setVisibility(View.VISIBLE);
        circleImgView.setEnabled(true);
        // The countdown label goes back to the full limit in seconds.
        timeTv.setText(recordMaxTime + "");
        titleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mOrientationListener is null until setup completes, and devices without a usable sensor
        // are skipped.
        if (mOrientationListener != null && mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        }
        try {
            // When getCameraPosition reports 1, changeCameraFaceing is posted to run later on the
            // handler rather than inline. Exceptions from the query are only printed.
            int cameraId = recorderView.getCameraPosition();
            Log.d("camera", "id: " + cameraId);
            if (cameraId == 1) {//前置
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recorderView.changeCameraFaceing();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A recording cut off by onPause has already been stopped and queued for deletion, so the
        // UI is reset and the preview restarted.
        if (isRecord) {
            resetData();
            recorderView.startPreview();
        }
        if (playerView != null) {
            playerView.resume();
        }
    }

    /**
     * Declared here, assigned in contimueInitData, and used by onResume and onPause.
     */
    private OrientationEventListener mOrientationListener;

    @Override
    protected void onPause() {
        super.onPause();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        // An in-progress recording is stopped and its file queued for deletion. isRecord is left
        // true on purpose so onResume resets the screen.
        if (isRecord) {
            recorderView.stop();
            deleteFiles.add(recorderView.getVecordFile());
            recorderView.setVecordFile(null);
        }
        if (playerView != null) {
            playerView.pause();
        }
    }

    /**
     * Tears down the recorder and player, drops pending handler messages so no UI update runs
     * after destroy, and deletes every queued file that exists. Null entries are skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recorderView != null) {
            recorderView.stop();
            recorderView.release();
        }
        if (playerView != null) {
            playerView.destory();
        }
        handler.removeCallbacksAndMessages(null);
        VideoToast.cancel();
        if (deleteFiles != null && deleteFiles.size() > 0) {
            for (int i = 0; i < deleteFiles.size(); i++) {
                File file = deleteFiles.get(i);
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // While the cancel and finish buttons are visible, a capture is waiting, so its file
            // is deleted through the recorder before leaving. Exceptions are printed and back
            // navigation still happens.
            if (finishBtLayout.getVisibility() == View.VISIBLE) {
                if (currentState == 0) {
                    recorderView.deleteVocordFile();
                } else {
                    recorderView.deletePicFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Turns the camera icon, light icon and stop control by the shortest way to the new
     * orientation. Delta is -(new - old), and ±270 becomes ∓90. Going from 0 to 270 gives -270,
     * then 90, so currentRotate goes from 0 to 90 in a 200 ms linear animation.
     */
    public void rotateViews(int degree) {
        if (degree == currentOrientation)
            return;
        final float prevRotation = currentRotate;
        int delta = -(degree - currentOrientation);
        if (delta == 270) {
            delta = -90;
        } else if (delta == -270) {
            delta = 90;
        }
        float changedRotation = delta + prevRotation;
        currentOrientation = degree;
        currentRotate = changedRotation;

        ObjectAnimator animatorCamera = ObjectAnimator.ofFloat(cameraTv, "Rotation", prevRotation, changedRotation);
        ObjectAnimator animatorLight = ObjectAnimator.ofFloat(ligthTv, "Rotation", prevRotation, changedRotation);
        ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(progressLayout, "Rotation", prevRotation, changedRotation);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(200);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(animatorCamera, animatorLight, animatorBottom);
        set.start();
    }

    /**
     * The activity only sees touches that no child view used. A horizontal move of more than 50 px
     * on release counts as a swipe.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//点下开始
            downX = event.getX();
            VideoToast.cancel();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            upX = event.getX();
            // Leftward swipe switches photo to video, and rightward swipe switches video to photo.
            // Both need mode 0 and no capture in progress.
            if (downX - upX > 50) {//左滑
                if (canOnTouch && functionControl == 0 && currentState == 1) {
                    setSelectVideo();
                }
            } else if (upX - downX > 50) {//右滑
                if (canOnTouch && functionControl == 0 && currentState == 0) {
                    setSelectPic();
                }
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * Switching to video asks for the audio grant (request 600) each time. The UI changes only in
     * onSucessRecord, and denial leaves the current mode as it is.
     */
    private void setSelectVideo() {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        PermissionHelper.with(this)
                .permissions(permissions)
                .requestCode(600)
                .lisener(this)
                .request();
    }

    @PermissionSuccess(requestCode = 600)
    public void onSucessRecord() {
        accessSelectVideo();
    }

    @PermissionFail(requestCode = 600)
    public void onFailRecord() {

    }

    /**
     * Applies video mode: the photo label goes left, the cover and square mask are hidden, and the
     * light is switched off.
     */
    private void accessSelectVideo() {
        centerTv.setText(getString(R.string.uni_video_video));
        leftTv.setText(getString(R.string.uni_video_photo));
        rightTv.setText(" ");
        coverImage.setVisibility(View.GONE);
        currentState = 0;
        closeLight();
        circleImgView.setText(getResources().getString(R.string.uni_video_click_take));
        recorderView.setMaskViewVisibility(View.GONE);
    }

    /**
     * Photo mode needs no extra permission and applies at once. It shows the cover image and shows
     * the square mask only when isSquarePhoto is set.
     */
    private void setSelectPic() {
        centerTv.setText(getString(R.string.uni_video_photo));
        leftTv.setText(" ");
        rightTv.setText(getString(R.string.uni_video_video));
        currentState = 1;
        circleImgView.setText("");
        setCoverImage();
        closeLight();
        if (isSquarePhoto)
            recorderView.setMaskViewVisibility(View.VISIBLE);
        else
            recorderView.setMaskViewVisibility(View.GONE);
    }

    /**
     * An empty or null path does nothing. A numeric string is used as a resource id, set as
     * background or image depending on isCoverImageBg. A non-numeric string throws from parseInt
     * and is passed as text to setImage in the catch.
     */
    private void setCoverImage() {
        if (TextUtils.isEmpty(coverImagePath))
            return;
        coverImage.setVisibility(View.VISIBLE);
        try {
            int resId = Integer.parseInt(coverImagePath);
            if (isCoverImageBg) {
                coverImage.setBackgroundResource(resId);
            } else
                coverImage.setImage(resId);
        } catch (Exception e) {
            e.printStackTrace();
            coverImage.setImage(coverImagePath);
        }
    }

    /**
     * Keeps the hardware light and the light icon in step. Mode switches, captures and resets call
     * this.
     */
    private void closeLight() {
        recorderView.closeLight();
        ligthTv.setBackgroundResource(R.drawable.lib_uni_video_recoder_light_close);
    }


}
