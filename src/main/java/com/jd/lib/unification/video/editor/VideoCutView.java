/*
 * Trims a video. initData reads the video length and builds a horizontal strip of thumbnails,
 * which a background frame-extraction thread fills through MainHandler. It also lays a
 * RangeSeekBar over the strip. The bar's selection plus the strip's scroll offset give
 * leftProgress and rightProgress, in absolute milliseconds of the video. start() loops the shared
 * MediaPlayer inside that window with a position-line animation and a one-second polling runnable,
 * and videoPause() stops both. cutVideo either returns the source path or passes the window in
 * seconds to VideoClipUtils. initData must run before start, the listeners or cutVideo because
 * they read the fields it sets, and destory releases the thread, handlers and thumbnail directory.
 */
package com.jd.lib.unification.video.editor;

import android.animation.ValueAnimator;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jd.lib.unification.album.filter.video.VideoUtil;
import com.jd.lib.unification.video.VideoToast;
import com.jd.lib.unification.video.view.util.VideoInfoUtil;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ScreenUtils;

import java.io.File;

/**
 * 视频裁剪器
 */

public class VideoCutView extends RelativeLayout {
    private final String TAG = VideoCutView.class.getSimpleName();

    /**
     * The visible width mMaxWidth is split into this many thumbnails, and that full width stands
     * for maxCutDuration, so each thumbnail covers maxCutDuration / 10 ms.
     */
    private static final int MAX_COUNT_RANGE = 10;  //seekBar的区域内一共有多少张图片


    private String videoPath;
    private long duration;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private RangeSeekBar seekBar;
    private LinearLayout seekBarLayout;
    private View seekBarLeftView;
    private View seekBarRightView;
    /**
     * Value in dp, converted with dip2px wherever it is used; it is the gap on each side of the
     * strip and also the strip's scroll offset when it sits at its start.
     */
    private int leftRightMargin = 15;
    private View positionLine;

    private int mScaledTouchSlop;
    private int lastScrollX;

    private String outPutFileDirPath;      //缩略图保存地址
    private VideoInfoUtil videoInfoUtil;


    private int mMaxWidth;
    /**
     * Both limits are in ms; initData reads maxCutDuration for layout, so setMaxCutDuration only
     * changes the layout if called before initData.
     */
    private long maxCutDuration = 10 * 1000;
    private long minCutDuration = 3 * 1000;
    /**
     * Last polled playback position; -1 means no previous sample, so the next poll cannot count as
     * stalled.
     */
    private long mProgress = -1;
    private long leftProgress;
    private long rightProgress;
    /**
     * Milliseconds the strip has been scrolled past its start; it is added to the bar's relative
     * values to get absolute positions.
     */
    private long scrollPos = 0;

    private VideoEditAdapter videoEditAdapter;
    private ExtractFrameWorkThread mExtractFrameWorkThread;

    /**
     * averageMsPx is ms per pixel of the whole strip, while averagePxMs is pixels per ms of the
     * seek bar.
     */
    private float averageMsPx;
    private float averagePxMs;


    private boolean isSeeking;
    private boolean isOverScaledTouchSlop;    //滑动距离是否足够

    private ValueAnimator animator;
    private MediaPlayer mediaPlayer = null;
    private MainHandler mUIHandler;

    public VideoCutView(Context context) {
        this(context, null);
    }

    public VideoCutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mUIHandler = new MainHandler();
        LayoutInflater.from(context).inflate(R.layout.lib_uni_video_cut_view, this);
        initView();
    }

    private void initView() {
        seekBarLayout = findViewById(R.id.id_seekBarLayout);
        positionLine = findViewById(R.id.positionLine);
        mRecyclerView = findViewById(R.id.id_rv_id);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        seekBarLeftView = findViewById(R.id.seekBarLeft);
        seekBarRightView = findViewById(R.id.seekBarRight);

    }

    public void initData(String videoPath, MediaPlayer mp, VideoInfoUtil videoInfoUtil) {
        mediaPlayer = mp;
        this.videoPath = videoPath;
        this.videoInfoUtil = videoInfoUtil;
        // The length is parsed as milliseconds, and a non-numeric string throws
        // NumberFormatException here.
        duration = Long.parseLong(this.videoInfoUtil.getVideoLength()); //视频时长

        mMaxWidth = ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dip2px(mContext, leftRightMargin * 2);
        mScaledTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();

        //缩略图列表
        videoEditAdapter = new VideoEditAdapter(mContext, mMaxWidth / MAX_COUNT_RANGE);
        mRecyclerView.setAdapter(videoEditAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        boolean isOverMax = false;
        if (duration > maxCutDuration) {
            isOverMax = true;
        }
        // The number of thumbnails for the whole video: a 25000 ms video with a 10000 ms maximum
        // gives 25, and a 6000 ms video gives 6.
        int rangeCount = (int) (duration * 1f / (maxCutDuration * 1f) * MAX_COUNT_RANGE);

        // Integer division happens first: with mMaxWidth 1000 each item is 100 px, so 25 items
        // give 2500 px.
        int allRangeW = mMaxWidth / MAX_COUNT_RANGE * (rangeCount);

        mRecyclerView.addItemDecoration(new EditSpacingItemDecoration(ScreenUtils.dip2px(mContext, leftRightMargin), rangeCount, MAX_COUNT_RANGE));

        if (isOverMax) {           //如果视频超过了最大截取时长,就按最大区域展示
            seekBar = new RangeSeekBar(mContext, 0L, maxCutDuration);
            seekBar.setSelectedMinValue(0L);
            seekBar.setSelectedMaxValue(maxCutDuration);
        } else {                    //如果视频没有超过最大截取时长,就按视频实际长度展示
            seekBar = new RangeSeekBar(mContext, 0L, duration);
            seekBar.setSelectedMinValue(0L);
            seekBar.setSelectedMaxValue(duration);
        }

        //设置seekbar的最小区域
        seekBar.setMinCutTime(minCutDuration);
        //设置是否拖动时时刷新
        seekBar.setNotifyWhileDragging(true);
        seekBar.setOnRangeSeekBarChangeListener(mOnRangeSeekBarChangeListener);

        // The bar never exceeds the visible width; a 6000 ms video gets 600 px, and a longer one
        // gets the full 1000 px.
        int seekBarW = allRangeW < mMaxWidth ? allRangeW : mMaxWidth;

        seekBarLayout.addView(seekBar, new LinearLayout.LayoutParams(seekBarW, LinearLayout.LayoutParams.MATCH_PARENT));

        // With the numbers above this is 25000 / 2500 = 10 ms per pixel, used to turn scroll
        // pixels into time.
        averageMsPx = ((float) duration) * 1.0f / ((float) allRangeW) * 1.0f;      //每一像素代表时间 Ms

        outPutFileDirPath = PictureUtils.getSaveEditThumbnailDir(mContext);
        int thumbW = (mMaxWidth) / MAX_COUNT_RANGE;
        int thumbH = ScreenUtils.dip2px(mContext, 55.0f);
        mExtractFrameWorkThread = new ExtractFrameWorkThread(
                thumbW, thumbH, mUIHandler,
                videoPath, outPutFileDirPath, 0, duration, rangeCount);
        mExtractFrameWorkThread.start();

        leftProgress = 0;

        if (isOverMax) {
            rightProgress = maxCutDuration;
        } else {
            rightProgress = duration;
        }

        // This is 1000 px / 10000 ms = 0.1 px per ms for a long video, and 600 / 6000 = 0.1 for
        // the short one.
        averagePxMs = seekBarW * 1.0f / (rightProgress - leftProgress);
    }

    /**
     * Assumes every item has the same width: with the first visible item at position 3, width 100
     * and left -20, the offset is 320. At the very start the first item's left is the decoration
     * margin, so the result is -margin.
     */
    private int getScrollXDistance() {
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int position = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleChildView = layoutManager.findViewByPosition(position);
            int itemWidth = firstVisibleChildView.getWidth();
            return (position) * itemWidth - firstVisibleChildView.getLeft();
        }
        return 0;
    }

    /**
     * Cancels any running line animation and removes the queued runnable before restarting, so
     * repeated calls never run two polling chains.
     */
    public void start() {
        positionLine.clearAnimation();
        if (null != animator && animator.isRunning()) {
            animator.cancel();
        }
        anim();
        handler.removeCallbacks(run);
        handler.post(run);

    }

    /**
     * 播放到裁剪区域右端或进度不再变化时跳回左端
     */
    private void videoProgressUpdate() {
        // Called once per second; it jumps back to leftProgress when playback reaches
        // rightProgress or has not moved since the last poll, and it resets mProgress so the poll
        // right after the seek cannot look stalled.
        long currentPosition = mediaPlayer.getCurrentPosition();
        if (currentPosition >= (rightProgress) || currentPosition == mProgress) {
            currentPosition = (int) leftProgress;
            mediaPlayer.seekTo((int) currentPosition);
            mProgress = -1;
        } else {
            mProgress = currentPosition;
        }
    }

    /**
     * 位置线动画
     */
    private void anim() {
        if (positionLine.getVisibility() == View.GONE)
            positionLine.setVisibility(VISIBLE);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) positionLine.getLayoutParams();
        // leftProgress - scrollPos is the bar's selected minimum, so the line starts over the left
        // thumb: a 45 px margin, 2000 ms and 0.1 px/ms give 245 px.
        int start = (int) (ScreenUtils.dip2px(mContext, leftRightMargin) + (leftProgress - scrollPos) * averagePxMs);
        int end = (int) (ScreenUtils.dip2px(mContext, leftRightMargin) + (rightProgress - scrollPos) * averagePxMs);

        // The animation lasts as long as the window in ms, so with a linear interpolator the line
        // moves in step with real playback.
        animator = ValueAnimator.ofInt(start, end).setDuration((rightProgress - leftProgress));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.leftMargin = (Integer) animation.getAnimatedValue();
                positionLine.requestLayout();
            }
        });
        animator.start();
    }


    //滑动监听
    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When scrolling stops and nothing plays, seeking shows the frame at the new window
            // start.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isSeeking = false;
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo((int) leftProgress);
                }
            } else {
                isSeeking = true;
                // Playback pauses only after onScrolled has seen movement beyond the touch slop.
                if (isOverScaledTouchSlop) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        videoPause();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) layoutManager;
                int firstVisibilityPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibilityPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // The dark overlay is dropped on a side once that end of the strip is fully
                // visible.
                if (firstVisibilityPosition == 0) {       //如果已经滑到了项目左边
                    seekBarLeftView.setBackgroundDrawable(null);
                } else {
                    seekBarLeftView.setBackgroundResource(R.drawable.lib_uni_video_editor_overlay_black);
                }

                if (lastVisibilityPosition == videoEditAdapter.getItemCount() - 1) {      //如果已经滑到了项目右边
                    seekBarRightView.setBackgroundDrawable(null);
                } else {
                    seekBarRightView.setBackgroundResource(R.drawable.lib_uni_video_editor_overlay_black);
                }
            }

            isSeeking = false;
            int scrollX = getScrollXDistance();
            // lastScrollX is not updated on small moves, so they add up until the total passes the
            // slop.
            if (Math.abs(lastScrollX - scrollX) < mScaledTouchSlop) {
                isOverScaledTouchSlop = false;
                return;
            }
            isOverScaledTouchSlop = true;
            // This scrollX is treated as the start of the list, so the offset resets to 0 and the
            // progress follows the bar's selection again.
            if (scrollX == -ScreenUtils.dip2px(mContext, leftRightMargin)) {
                scrollPos = 0;
                leftProgress = seekBar.getSelectedMinValue();
                rightProgress = seekBar.getSelectedMaxValue();
            } else {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    videoPause();
                }
                isSeeking = true;
                // margin + scrollX is the distance scrolled in pixels: 300 px at 10 ms/px gives
                // 3000 ms, which moves a 0–10000 selection to 3000–13000.
                scrollPos = (long) (averageMsPx * (ScreenUtils.dip2px(mContext, leftRightMargin) + scrollX));
                leftProgress = seekBar.getSelectedMinValue() + scrollPos;
                rightProgress = seekBar.getSelectedMaxValue() + scrollPos;
                if (mediaPlayer != null) {

                    mediaPlayer.seekTo((int) leftProgress);
                }
            }
            lastScrollX = scrollX;
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the view.
     */
    private Handler handler = new Handler();
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            videoProgressUpdate();
            // Reschedules itself every second until videoPause, start or destory removes it.
            handler.postDelayed(run, 1000);
        }
    };


    /**
     * Stops the polling and playback and hides the position line, so start() must be called again
     * to resume both.
     */
    public void videoPause() {
        isSeeking = false;
        handler.removeCallbacks(run);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        if (positionLine.getVisibility() == View.VISIBLE)
            positionLine.setVisibility(View.GONE);
        positionLine.clearAnimation();
        if (null != animator && animator.isRunning()) {
            animator.cancel();
        }
    }

    private final RangeSeekBar.OnRangeSeekBarChangeListener mOnRangeSeekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, RangeSeekBar.Thumb pressedThumb) {
            VideoToast.cancel();
            // The bar reports values relative to the visible strip, so scrollPos is added to make
            // them absolute.
            leftProgress = minValue + scrollPos;

            rightProgress = maxValue + scrollPos;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    isSeeking = false;
                    videoPause();
                    break;
                case MotionEvent.ACTION_UP:
                    isSeeking = false;
                    // The warning appears below minCutDuration + 1000 ms: with the 3000 ms
                    // default, a 3500 ms window triggers it.
                    if (rightProgress - leftProgress < minCutDuration + 1000) {
                        VideoToast.showToast(mContext, mContext.getResources().getString(R.string.uni_video_editor_mintip, minCutDuration / 1000 + ""), ScreenUtils.dip2px(mContext, 140.0f));
                    }
                    if ((rightProgress - leftProgress) >= maxCutDuration) {
                        VideoToast.showToast(mContext, mContext.getResources().getString(R.string.uni_video_editor_maxtip, maxCutDuration / 1000 + ""), ScreenUtils.dip2px(mContext, 140.0f));
                    }

                    mediaPlayer.seekTo((int) leftProgress);
                    break;
                case MotionEvent.ACTION_MOVE:
                    isSeeking = true;
                    // While dragging, the player seeks to the dragged thumb so the preview follows
                    // it.
                    mediaPlayer.seekTo((int) (pressedThumb == RangeSeekBar.Thumb.MIN ? leftProgress : rightProgress));
                    break;
                default:
                    break;
            }
        }
    };

    public long getLeftProgress() {
        return leftProgress;
    }

    public long getRightProgress() {
        return rightProgress;
    }

    public void setMaxCutDuration(long maxCutDuration) {
        this.maxCutDuration = maxCutDuration;
    }

    public void setMinCutDuration(long minCutDuration) {
        this.minCutDuration = minCutDuration;
    }

    public boolean isNeedCut() {
        // Returns false only when the window starts at 0 and ends at the full duration or exactly
        // at maxCutDuration.
        return (leftProgress == 0 && (rightProgress == duration || rightProgress == maxCutDuration)) ? false : true;
    }

    public void cutVideo(final VideoClip.ClipFinishListener listener) {
        boolean cutCompleted = false;
        double startTime = leftProgress / (double) 1000;
        double endTime = rightProgress / (double) 1000;

        // A long video whose window ends within one second of its end counts as whole: with
        // duration 10500 and a maximum of 10000, a 0–10000 window returns the original file.
        if (duration > maxCutDuration && (duration - rightProgress) < 1000) {
            cutCompleted = true;
        }

        if (this.leftProgress == 0 && (this.rightProgress == this.duration || cutCompleted == true)) {
            if (listener != null) {
                listener.onClipSuccess(videoPath);
            }
            return;
        }

        // The output path and name are both derived from the source path, and the listener
        // receives the clip result from VideoClipUtils.
        String outPutFile = VideoUtil.createOutVideoPath(videoPath);
        String outPutName = VideoUtil.createOutVideoName(videoPath);
        VideoClipUtils.videoClip(videoPath, outPutFile, outPutName, startTime, endTime, listener);
    }

    /**
     * Extraction stops before the thumbnail directory is deleted, and pending thumbnail messages
     * are dropped so none reach the adapter afterward.
     */
    public void destory() {
        if (null != animator) {
            animator.cancel();
        }


        if (null != mRecyclerView) {
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }

        if (null != mExtractFrameWorkThread) {
            mExtractFrameWorkThread.stopExtract();
        }

        mUIHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);

        if (!TextUtils.isEmpty(outPutFileDirPath)) {
            PictureUtils.deleteFile(new File(outPutFileDirPath));
        }

    }

    /**
     * Receives what == 0 messages carrying a VideoEditInfo from the extraction thread and appends
     * each one, so the strip fills in as frames arrive.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                if (videoEditAdapter == null) return;
                if (msg.obj instanceof VideoEditInfo) {
                    VideoEditInfo info = (VideoEditInfo) msg.obj;
                    videoEditAdapter.addItemVideoInfo(info);
                }

            }
        }
    }

}
