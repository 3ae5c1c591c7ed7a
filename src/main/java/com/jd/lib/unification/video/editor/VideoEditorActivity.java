/*
 * Android screen that previews a local video and lets the user trim it, apply a filter, or both,
 * then saves the result. onCreate reads a VideoParam, then isValidVideoPath checks the file and
 * also creates the VideoInfoUtil, MediaPlayer and VideoSurfaceView that the cut and filter panels
 * later share, so it must run before initView and functionControl. Tapping finish runs the cut,
 * then the filter, through asynchronous callbacks that only set flags. A progress loop between
 * progressRunnable and progressHandler polls those flags once a second and hands the output path
 * to editorSuccess when the simulated bar reaches 100.
 */
package com.jd.lib.unification.video.editor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jd.lib.unification.album.entity.VideoParam;
import com.jd.lib.unification.album.filter.FilterTools.FilterType;
import com.jd.lib.unification.album.filter.FilterView;
import com.jd.lib.unification.album.filter.filter.CommonFilter;
import com.jd.lib.unification.album.filter.filter.CommonFilterGroup;
import com.jd.lib.unification.album.filter.video.CommonExtTexFilter;
import com.jd.lib.unification.album.filter.video.ExtractDecodeEditEncodeMux;
import com.jd.lib.unification.album.filter.video.VideoSurfaceView;
import com.jd.lib.unification.album.filter.video.VideoUtil;
import com.jd.lib.unification.video.VideoToast;
import com.jd.lib.unification.video.view.util.VideoEditorFinishUtil;
import com.jd.lib.unification.video.view.util.VideoInfoUtil;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ScreenUtils;
import com.weltetia.common.ui.CommonDialog;
import com.weltetia.common.ui.DialogFactory;

import java.io.File;
import java.util.List;

/**
 * 视频剪辑主界面
 */
public class VideoEditorActivity extends FragmentActivity implements OnClickListener {

    private static final String TAG = "VideoEditorActivity";
    /**
     * Upper bound of the simulated save progress; editorSuccess fires only when currentProgress
     * equals this value exactly.
     */
    private final static int MAX_PROGRESS = 100;

    //最大剪辑时间（单位毫秒）
    private long maxCutDuration = 10000;
    //最小剪辑时间（单位毫秒）
    private long minCutDuration = 3000;

    /**
     * Tapping rootLayout toggles full-screen mode, which hides or shows titleLayout, bottomLayot
     * and the active panel together.
     */
    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;
    private LinearLayout bottomLayot;
    //添加滤镜按钮
    private LinearLayout filterBtLayout;
    //剪辑按钮
    private LinearLayout cutBtLayout;
    //保存编辑结果按钮
    private TextView finishTv;
    //取消按钮
    private TextView cancelTv;
    //添加滤镜标签按钮
    private TextView filterTv;
    //剪辑标签按钮
    private TextView cutTv;
    //进度条
    private ProgressBar progressBar;
    /**
     * Overlay shown only while saving: saveVideo slides it in and resetDate hides it again.
     */
    private LinearLayout progressbarLayout;
    private VideoCutView cutView;
    private FilterView filterView;

    private boolean isFullScreen = false;

    /**
     * 0 means the cut panel is active and 1 means the filter panel; onClick, saveVideo and
     * resetDate read it to decide which panel to hide or restore.
     */
    private int currentFunction;
    /**
     * Simulated save progress from 0 to 100, advanced by progressRunnable and reset to 0 only by
     * resetDate.
     */
    private int currentProgress;

    //是否是在保存，已保存那么界面只展示进度条和返回按钮
    private boolean isSave = false;

    //保存进度控制
    private boolean isEditorSuccess = false;
    /**
     * Set by any failed cut or filter callback; it stops the progress loop without reaching 100.
     */
    private boolean isEditorFailed = false;
    //编辑成功后的输出文件名称
    private String outEditFileName;

    private String videoPath;
    //判断是裁剪或是添加滤镜操作
    private VideoParam videoParam;
    /**
     * Receives the VideoSurfaceView built in initPlayMedia, sized to fit the screen and centred.
     */
    private RelativeLayout videoViewContainer;
    private VideoSurfaceView videoSurfaceView = null;
    /**
     * Created in initPlayMedia, left null if creation fails, and released and cleared in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer = null;
    private VideoInfoUtil videoInfoUtil;
    private List<FilterType> filterTypes;
    //视频宽高及方向，添加滤镜时需要
    private int videoWidth;
    private int videoHeight;
    private int videoOrientation;
    /**
     * Video length from videoInfoUtil, compared against maxCutDuration to decide whether trimming
     * is required.
     */
    private long duration;

    /**
     * Filter currently applied to the surface view; the filter listener compares its class with
     * each new choice to avoid rebuilding an identical filter group.
     */
    private CommonFilter mFilter;
    /**
     * Passed to addFilter when saving and to filterView.isNeedFilter when leaving, so it records
     * the latest choice even when the surface filter is not rebuilt.
     */
    private FilterType currentFilterType = FilterType.NO_FILTER;

    /**
     * 功能控制。
     * 0:剪辑和滤镜都可以
     * 1:只剪辑
     * 2:只滤镜
     */
    private int functionControl = 0;
    /**
     * Shared singleton whose listener, if set, decides whether a successful save jumps to another
     * screen instead of returning a result.
     */
    private VideoEditorFinishUtil videoEditorFinishUtil;
    //是否提示过剪辑功能
    private boolean isAlreadyToastCut = false;
    //切换到结束页面的请求码
    private int finishJumpRequestCode = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_uni_video_editor_activity);
        // When the extra is absent or not a VideoParam, nothing else is initialised; onResume and
        // onDestroy null-check mediaPlayer before using it.
        if (!(getIntent().getSerializableExtra("videoParam") instanceof VideoParam)) {
            return;
        }
        videoParam = (VideoParam) getIntent().getSerializableExtra("videoParam");
        if (null != videoParam) {
            videoPath = videoParam.editorVideoPath;
            functionControl = videoParam.editorFunctionControl;
        }
        // On failure a tip dialog is already showing, and its button finishes the activity, so
        // setup stops here.
        if (!isValidVideoPath()) return;

        // Combined mode falls back to cut-only on devices without filter support; filter-only mode
        // on such devices was already rejected inside isValidVideoPath.
        if (functionControl == 0) {
            if (!VideoUtil.isSupportFilter()) {
                functionControl = 1;
            }
        }

        // Caller limits replace the 10000 ms and 3000 ms defaults before the cut panel is
        // configured.
        if (null != videoParam) {
            maxCutDuration = videoParam.cutMaxTime;
            minCutDuration = videoParam.cutMinTime;
        }

        videoEditorFinishUtil = VideoEditorFinishUtil.getInstance();
        duration = Long.parseLong(videoInfoUtil.getVideoLength());
        // Order matters: views must be found before functionControl configures them, and
        // videoStart uses both mediaPlayer and cutView.
        initView();
        functionControl();
        videoStart();
    }


    /**
     * 初始化界面元素
     */
    private void initView() {
        rootLayout = findViewById(R.id.rootLayout);
        rootLayout.setOnClickListener(this);

        titleLayout = findViewById(R.id.titleLayout);
        bottomLayot = findViewById(R.id.bottomLayout);
        finishTv = findViewById(R.id.finishTv);
        cancelTv = findViewById(R.id.cancelTv);

        finishTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);

        filterBtLayout = findViewById(R.id.filterBtLayout);
        filterTv = findViewById(R.id.filterTv);
        filterTv.setOnClickListener(this);

        cutBtLayout = findViewById(R.id.cutBtLayout);
        cutTv = findViewById(R.id.cutTv);
        cutTv.setOnClickListener(this);

        // Giving the overlay its own click listener makes it consume taps, which reach onClick's
        // empty branch instead of toggling full-screen through rootLayout.
        progressbarLayout = findViewById(R.id.progresslayout);
        progressbarLayout.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);

        cutView = findViewById(R.id.cutView);

        filterView = findViewById(R.id.filterView);
    }

    /**
     * 界面显示控制，根据不同的功能来
     */
    private void functionControl() {
        // Chooses which panels exist and which one opens first, based on the mode and the video
        // length.
        switch (functionControl) {
            case 0://都需要
                initCutView();
                initFilterView();

                // Trimming is required only when the video is at least one second longer than the
                // limit; with a 10000 ms limit, 11000 ms opens the cut panel with a toast, while
                // 10999 ms opens the filter panel.
                if (duration >= maxCutDuration + 1000) {
                    cutView.setVisibility(View.VISIBLE);
                    filterView.setVisibility(View.GONE);
                    // The limit is shown in whole seconds, so 10000 ms appears as "10".
                    VideoToast.showToast(this, getResources().getString(R.string.uni_video_editor_need_cut, (maxCutDuration / 1000) + ""), ScreenUtils.dip2px(this, 140));
                    cutTv.setSelected(true);
                    filterTv.setSelected(false);
                    currentFunction = 0;
                    isAlreadyToastCut = true;
                } else {
                    cutView.setVisibility(View.GONE);
                    cutTv.setSelected(false);
                    filterTv.setSelected(true);
                    filterView.setVisibility(View.VISIBLE);
                    currentFunction = 1;
                }
                break;
            // Cut-only mode hides the filter button, and its toast depends on whether trimming is
            // required; isAlreadyToastCut is set so switching panels later adds no toast.
            case 1://只需要裁剪
                initCutView();

                cutView.setVisibility(View.VISIBLE);
                filterView.setVisibility(View.GONE);
                filterBtLayout.setVisibility(View.GONE);

                cutTv.setSelected(true);
                currentFunction = 0;
                if (duration >= maxCutDuration + 1000) {
                    VideoToast.showToast(this, getResources().getString(R.string.uni_video_editor_need_cut, (maxCutDuration / 1000) + ""), ScreenUtils.dip2px(this, 140));
                } else {
                    VideoToast.showToast(this, getResources().getString(R.string.uni_video_editor_cut), ScreenUtils.dip2px(this, 140));
                }
                isAlreadyToastCut = true;
                break;
            // Filter-only mode hides the cut button, so the cut panel is never initialised here.
            case 2://只需要添加滤镜
                initFilterView();

                cutView.setVisibility(View.GONE);
                cutBtLayout.setVisibility(View.GONE);
                filterTv.setSelected(true);
                filterView.setVisibility(View.VISIBLE);

                currentFunction = 1;

                break;
            default:
        }
    }

    /**
     * 剪辑视图初始化，每个功能每次只允许初始一次
     */
    private void initCutView() {
        // Shares this screen's player and metadata helper with the cut panel after passing it the
        // duration limits.
        cutView.setMinCutDuration(minCutDuration);
        cutView.setMaxCutDuration(maxCutDuration);
        cutView.initData(videoPath, mediaPlayer, videoInfoUtil);
    }

    /**
     * 滤镜视图初始化，每个功能每次只允许初始一次
     */
    private void initFilterView() {
        // Listener for the user's filter choice, which also updates currentFilterType each time.
        filterView.setFilterChangerListener(new FilterView.FilterChangerListener() {
            @Override
            public void onFilterChanged(final FilterType type, final CommonFilter filter) {
                currentFilterType = type;

                // The group is rebuilt only when no filter has been applied yet, or when a
                // non-null filter of a different class is chosen; a null choice after a real
                // filter changes only currentFilterType.
                if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {//mFilter和filter都为null的时候，不相等
                    mFilter = filter;

                    // Each rebuilt group starts with a CommonExtTexFilter followed by the chosen
                    // filter.
                    CommonFilterGroup filterGroup = new CommonFilterGroup();
                    filterGroup.addFilter(new CommonExtTexFilter());
                    filterGroup.addFilter(mFilter);
                    videoSurfaceView.setFilter(filterGroup);

                    // Seeking back to the cut start restarts playback through the
                    // OnSeekCompleteListener, so the new filter is previewed from the beginning of
                    // the selection.
                    mediaPlayer.seekTo((int) cutView.getLeftProgress());
                }
            }
        });

        // The extracted frame seeds the filter thumbnails; the result is posted to the UI thread
        // before filterView is touched.
        videoInfoUtil.extractFrame(new VideoInfoUtil.VideoFrameAtTimeListener() {
            @Override
            public void frameAtTime(final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterView.initData(bitmap, filterTypes);
                    }
                });

            }
        });
    }

    /**
     * mediaplayer设置
     */
    private boolean initPlayMedia() {
        // Size and rotation are stored because addFilter later passes them to the encoder.
        videoWidth = videoInfoUtil.getVideoWidth();
        videoHeight = videoInfoUtil.getVideoHeight();
        videoOrientation = videoInfoUtil.getVideoDegree();

        // MediaPlayer.create returns null when the player cannot be prepared, and the caller then
        // shows a play-error dialog.
        mediaPlayer = MediaPlayer.create(this, Uri.parse(videoPath));
        if (mediaPlayer == null) return false;

        // Every completed seek restarts playback, so each seekTo in this class also resumes the
        // video.
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                videoStart();
            }
        });

        // In modes with a cut panel, playback loops from the cut start; in filter-only mode it
        // simply stops at the end.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (functionControl != 2) {
                    mediaPlayer.seekTo((int) cutView.getLeftProgress());
                }
            }
        });

        int videoDegree = videoInfoUtil.getVideoDegree();
        videoSurfaceView = new VideoSurfaceView(this, mediaPlayer, videoDegree);
        videoSurfaceView.setSourceSize(videoWidth, videoHeight);

        //设置视频的宽高与当前渲染View一样，不会产生偏移
        RelativeLayout.LayoutParams params;
        // For 90° and 270° rotation, width and height are swapped before fitting. For a 1920x1080
        // video on a 1080x1920 screen, rotated gives ratio min(1080/1080, 1920/1920)=1 and a
        // 1080x1920 view; unrotated gives min(0.5625, 1.78)=0.5625 and a 1080x607 view.
        if (videoDegree == 90 || videoDegree == 270) {
            float wr = (float) ScreenUtils.getScreenWidth(this) / videoHeight;
            float hr = (float) ScreenUtils.getScreenHeight(this) / videoWidth;
            float ratio = Math.min(wr, hr);
            params = new RelativeLayout.LayoutParams((int) (ratio * videoHeight), (int) (ratio * videoWidth));
        } else {
            float wr = (float) ScreenUtils.getScreenWidth(this) / videoWidth;
            float hr = (float) ScreenUtils.getScreenHeight(this) / videoHeight;
            float ratio = Math.min(wr, hr);
            params = new RelativeLayout.LayoutParams((int) (ratio * videoWidth), (int) (ratio * videoHeight));
        }
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        videoViewContainer = findViewById(R.id.videoViewContainer);
        videoViewContainer.addView(videoSurfaceView, params);
        return true;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any tap dismisses a toast that is still showing.
        VideoToast.cancel();
        if (id == R.id.rootLayout) {
            // While saving, taps on the background are ignored so the progress overlay stays
            // visible.
            if (isSave) {
                return;
            }
            if (isFullScreen) {
                titleLayout.setVisibility(View.VISIBLE);
                if (currentFunction == 0) {
                    cutView.setVisibility(View.VISIBLE);
                } else if (currentFunction == 1) {
                    filterView.setVisibility(View.VISIBLE);
                }
                bottomLayot.setVisibility(View.VISIBLE);

                isFullScreen = false;
            } else {
                titleLayout.setVisibility(View.GONE);
                if (currentFunction == 0) {
                    cutView.setVisibility(View.GONE);
                } else if (currentFunction == 1) {
                    filterView.setVisibility(View.GONE);
                }
                bottomLayot.setVisibility(View.GONE);

                isFullScreen = true;
            }

        } else if (id == R.id.filterTv) {
            // Re-selecting the active tab does nothing.
            if (currentFunction == 1) return;
            cutView.setVisibility(View.GONE);
            filterView.setVisibility(View.VISIBLE);

            filterTv.setSelected(true);
            cutTv.setSelected(false);
            currentFunction = 1;
        } else if (id == R.id.cutTv) {
            if (currentFunction == 0) return;
            cutView.setVisibility(View.VISIBLE);
            filterView.setVisibility(View.GONE);

            filterTv.setSelected(false);
            cutTv.setSelected(true);
            currentFunction = 0;
            // The cut hint is shown at most once per screen, whether it came from functionControl
            // or from this tap.
            if (!isAlreadyToastCut) {
                VideoToast.showToast(this, getResources().getString(R.string.uni_video_editor_cut), ScreenUtils.dip2px(this, 140));
                isAlreadyToastCut = true;
            }
        } else if (id == R.id.finishTv) {//剪辑功能和添加滤镜调用顺序，先剪辑再添加滤镜
            // Playback pauses and the save UI appears first, then the flags are reset and the
            // progress loop starts before any asynchronous work reports back.
            videoPause();
            saveVideo();

            isSave = true;
            isEditorSuccess = false;
            isEditorFailed = false;
            progressHandler.post(progressRunnable);
            // Combined mode cuts first and then filters the cut output; isCut is true only when
            // the clip produced a file other than the source.
            if (functionControl == 0) {
                cutView.cutVideo(new VideoClip.ClipFinishListener() {
                    @Override
                    public void onClipSuccess(String outcutpath) {
                        addFilter(outcutpath, !outcutpath.equals(videoPath));
                    }

                    @Override
                    public void onClipFailed(String outCutPath) {
                        isEditorFailed = true;
                        isSave = false;
                        VideoUtil.deleteFile(outCutPath);
                        //提示剪辑失败
                        editorFailed(getString(R.string.uni_video_cut_failed));
                    }
                });
            } else if (functionControl == 1) {
                // Cut-only mode takes the clip output as the final file without a filter pass.
                cutView.cutVideo(new VideoClip.ClipFinishListener() {
                    @Override
                    public void onClipSuccess(String cutpath) {
                        outEditFileName = cutpath;
                        isEditorSuccess = true;
                        isSave = false;
                    }

                    @Override
                    public void onClipFailed(String outCutPath) {
                        isEditorFailed = true;
                        isSave = false;
                        VideoUtil.deleteFile(outCutPath);
                        //提示剪辑失败
                        editorFailed(getString(R.string.uni_video_cut_failed));
                    }
                });
            } else if (functionControl == 2) {
                // Filter-only mode filters the original file directly.
                addFilter(videoPath, false);
            }
        } else if (id == R.id.cancelTv) {//返回按钮，判断滤镜是否添加过，剪辑功能是否截取过
            back();
        } else if (id == R.id.progresslayout) {
        }
    }

    /**
     * Runs the filter encode on fileName and reports through flags that progressHandler polls.
     */
    private void addFilter(final String fileName, boolean isCut) {
        ExtractDecodeEditEncodeMux.ResultListener rl = new ExtractDecodeEditEncodeMux.ResultListener() {
            @Override
            public void onResult(final boolean success, final String outVideoPath, final String outdir) {
                //run in ui thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            isEditorSuccess = true;
                            isSave = false;
                            // Deletes the intermediate cut file only when it is neither the source
                            // nor the final output. For example, with source a.mp4, cut b.mp4 and
                            // filter output c.mp4, b.mp4 is deleted, but if the filter step
                            // returns b.mp4 itself, it is kept.
                            if (!fileName.equals(videoPath) && !fileName.equals(outVideoPath)) {//两个都不在原文件中，删除前面输出的文件
                                File file = new File(fileName);
                                file.delete();
                            }
                            outEditFileName = outVideoPath;

                        } else {
                            isEditorFailed = true;
                            isSave = false;
                            VideoUtil.deleteFile(outVideoPath);
                            //提示添加滤镜失败
                            editorFailed(getString(R.string.uni_video_add_filter_failed));
                        }
                    }
                });
            }
        };

        // Uses the dimensions and rotation captured in initPlayMedia, together with the latest
        // filter choice.
        filterView.addFilter(fileName, videoWidth, videoHeight, videoOrientation, currentFilterType, isCut, rl);
    }

    /**
     * The cut panel is only in use outside filter-only mode, so it is started only there.
     */
    private void videoStart() {
        mediaPlayer.start();
        if (functionControl != 2)
            cutView.start();
    }

    /**
     * Does nothing unless the player is actually playing.
     */
    private void videoPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (functionControl != 2)
                cutView.videoPause();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        videoPause();
        // A confirmation appears only when not saving and there is an unsaved cut or filter;
        // otherwise the screen exits right away with editorReturn=false.
        if (!isSave && ((cutView != null && cutView.isNeedCut()) || (filterView != null && filterView.isNeedFilter(currentFilterType)))) {
            final CommonDialog dialog = DialogFactory.getInstance().createStyle2Dialog(this, getString(R.string.uni_video_editor_cancel_tip), getString(R.string.uni_video_cancel), getString(R.string.uni_video_ok));
            dialog.setCancelable(false);
            // The positive action keeps editing and resumes playback; the negative action discards
            // the edits and leaves.
            dialog.setPositiveListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    videoStart();
                }
            });

            dialog.setNegativeListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    backIntent();
                    finish();
                }
            });

            dialog.show();
        } else {
            backIntent();
            finish();
        }
    }

    /**
     * Returns the launching intent as the result, with editorReturn=false meaning no edited file
     * is produced.
     */
    private void backIntent() {
        //返回剪辑界面
        Intent intent = getIntent();
        intent.putExtra("editorReturn", false);
        setResult(Activity.RESULT_OK, intent);
    }

    private void editorFailed(String tip) {
        // The positive action leaves the screen; the negative action restores the editing UI with
        // resetDate and resumes playback.
        final CommonDialog dialog = DialogFactory.getInstance().createStyle2Dialog(this, tip, getString(R.string.uni_video_editor_give_up), getString(R.string.uni_video_editor_continue));
        dialog.setCancelable(false);
        dialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                backIntent();
                finish();
            }
        });

        dialog.setNegativeListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resetDate();
                videoStart();
            }
        });

        dialog.show();
    }

    /**
     * Registers the output with the media gallery, then either hands off to the registered finish
     * screen using finishJumpRequestCode or returns the path with editorReturn=true.
     */
    private void editorSuccess(String editFileName) {
        //刷新相册
        VideoUtil.galleryAddPic(this, new File(editFileName));
        if (videoEditorFinishUtil.getListener() != null) {
            //切换至结束页面
            videoEditorFinishUtil.getListener().onFinish(this, editFileName, finishJumpRequestCode);
        } else {
            //返回剪辑界面
            Intent intent = getIntent();
            intent.putExtra("videoEditorOutPath", editFileName);
            intent.putExtra("editorReturn", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Single-button dialog used by isValidVideoPath; dismissing it always leaves the screen.
     */
    private void tipDialog(String tip) {
        final CommonDialog dialog = DialogFactory.getInstance().createStyle1Dialog(this, tip, getString(R.string.uni_video_ok));
        dialog.setCancelable(false);
        dialog.setPositiveListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                backIntent();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Fades out the finish button, slides away the active panel and bottom bar, and slides the
     * progress overlay in after a 300 ms offset.
     */
    private void saveVideo() {
        Animation alpha = VideoUtil.getAlphaAnim(null);
        finishTv.startAnimation(alpha);
        finishTv.setVisibility(View.GONE);
        Animation translateY = VideoUtil.getTranslateYAnim(1, null);
        translateY.setDuration(600);
        if (currentFunction == 0) {
            cutView.startAnimation(translateY);
            cutView.setVisibility(View.GONE);
        } else if (currentFunction == 1) {
            filterView.startAnimation(translateY);
            filterView.setVisibility(View.GONE);
        }
        bottomLayot.startAnimation(translateY);
        bottomLayot.setVisibility(View.GONE);

        Animation appearTranslateY = VideoUtil.getAppearTranslateYAnim(1, null);
        appearTranslateY.setStartOffset(300);
        progressbarLayout.startAnimation(appearTranslateY);
        progressbarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses saveVideo and zeroes the progress, so a later save starts the bar from 0.
     */
    private void resetDate() {
        finishTv.clearAnimation();
        progressbarLayout.clearAnimation();
        bottomLayot.clearAnimation();
        cutView.clearAnimation();
        filterView.clearAnimation();

        finishTv.setVisibility(View.VISIBLE);
        progressbarLayout.setVisibility(View.GONE);
        progressBar.setProgress(0);
        currentProgress = 0;

        bottomLayot.setVisibility(View.VISIBLE);
        if (currentFunction == 0) {
            cutView.setVisibility(View.VISIBLE);
        } else if (currentFunction == 1) {
            filterView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives one message per progressRunnable tick on the thread that created it, then either
     * finishes, stops, or schedules the next tick one second later.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressBar.setProgress(currentProgress);

            // Success needs both the flag and a full bar, so a result that arrives early waits
            // until the next tick jumps progress to 100.
            if (currentProgress == MAX_PROGRESS && isEditorSuccess) {
                editorSuccess(outEditFileName);
                progressHandler.removeCallbacks(progressRunnable);
            } else if (isEditorFailed) {
                progressHandler.removeCallbacks(progressRunnable);
            } else {
                progressHandler.postDelayed(progressRunnable, 1000);
            }
        }
    };

    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            // While saving, progress advances in stages: 0→30, then +10 to 70, +5 to 95, and +1 to
            // 99, where it holds. That is 14 ticks: 30, 40, 50, 60, 70, 75, 80, 85, 90, 95, 96,
            // 97, 98, 99.
            if (isSave) {
                if (currentProgress < 30.0) {
                    currentProgress += 30.0;
                } else if (currentProgress >= 30.0 && currentProgress < (MAX_PROGRESS * 0.7)) {
                    currentProgress += (MAX_PROGRESS * 0.1);
                } else if (currentProgress >= (MAX_PROGRESS * 0.7) && currentProgress < (MAX_PROGRESS * 0.95)) {
                    currentProgress += (MAX_PROGRESS * 0.05);
                } else if (currentProgress >= (MAX_PROGRESS * 0.95) && currentProgress < (MAX_PROGRESS * 0.99)) {
                    currentProgress += (MAX_PROGRESS * 0.01);
                }
            } else if (isEditorSuccess) {
                currentProgress = MAX_PROGRESS;
            }

            Message message = progressHandler.obtainMessage();
            progressHandler.sendMessage(message);
        }
    };


    /**
     * Checks run in order, and each failure shows an exiting tip dialog: empty, missing or
     * zero-length file; an .avi name, matched case-sensitively; filter-only mode without filter
     * support; unreadable metadata; and a player that cannot be created.
     */
    private boolean isValidVideoPath() {
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists() || new File(videoPath).length() == 0) {
            tipDialog(getString(R.string.uni_video_no_exists));
            return false;
        }

        if (videoPath.endsWith(".avi")) {
            tipDialog(getString(R.string.uni_video_no_support));
            return false;
        }

        if (functionControl == 2 && !VideoUtil.isSupportFilter()) {
            tipDialog(getString(R.string.uni_video_filter_no_support));
            return false;
        }
        // These checks also create videoInfoUtil and, through initPlayMedia, the player and
        // surface view, which the rest of onCreate relies on.
        videoInfoUtil = new VideoInfoUtil();
        videoInfoUtil.setPath(videoPath);
        if (!videoInfoUtil.isSetDataSourceSuccess()) {
            tipDialog(getString(R.string.uni_video_play_error));
            return false;
        }

        if (!initPlayMedia()) {
            tipDialog(getString(R.string.uni_video_play_error));
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The seek restarts playback from the cut start through the seek-complete listener each
        // time the screen resumes.
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) cutView.getLeftProgress());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            videoPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending progress tick so it cannot reach editorSuccess or the views after
        // destruction.
        progressHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            // MediaPlayer.stop can throw when the player is in an invalid state. Release is still
            // attempted either way, and the reference is dropped either way.
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (videoInfoUtil != null) {
            videoInfoUtil.release();
        }

        // The cut panel is released only in modes that initialised it.
        if (functionControl != 2) {
            if (cutView != null) {
                cutView.destory();
            }
        }

        if (filterView != null) {
            filterView.destory();
        }

        VideoToast.cancel();
        // Clears the listener on the shared singleton so it does not outlive this screen.
        if (videoEditorFinishUtil != null)
            videoEditorFinishUtil.setListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the finish screen restores the editing UI; the result code and data are
        // not read.
        if (requestCode == finishJumpRequestCode) {
            resetDate();
        }
    }
}
