/*
 * A FrameLayout that wraps a TextureVideoView with a cover image and a loading bar, and receives
 * all of the inner view's playback callbacks itself. Callers set a URI and call start. A Handler
 * loop then polls position and duration about once a second while playing. It records them in
 * playPostion and totalTime, and shows the loading bar when the position stalls before the stream
 * is fully buffered. The cover hides once the first frame renders or shortly after start. It
 * reappears on stop and on completion, which also rewinds to zero. Prepared, completion and click
 * events are passed on to listeners the caller sets.
 */
package com.jd.lib.unification.video.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jd.lib.unification.video.view.util.VideoPlayUtil;
import com.jd.unalbumwidget.R;
import com.weltetia.common.widget.image.UnNetImageView;

public class VideoPlayer extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
        , MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, View.OnClickListener {

    /**
     * Message codes handled by mHandler.
     */
    private static final int SHOW_PROGRESS = 2;
    private static final int TIME_OUT_WHAT = 3;

    private static final int TIME_OUT = 15000;

    /**
     * Positions in ms from the latest and previous progress ticks; equal values while playing mean
     * playback has stalled.
     */
    private int thisProgress = 0;
    private int oldProgress = 0;
    /**
     * Buffer percentage scaled by ten, so a fully buffered stream reads 1000.
     */
    private int buffProgress = 0;

    private boolean isDestory = false;

    public TextureVideoView mVideoView;
    private Context mContext;
    private UnNetImageView cover;
    private LinearLayout loadingBar;
    private Uri mUri;
    /**
     * Seek target in ms; when positive, onPrepared seeks to it and onSeekComplete starts playback
     * and resets it to zero.
     */
    private int seekToPoint = 0;
    /**
     * Last nonzero position seen by the progress loop, set to the duration on completion.
     */
    public int playPostion;
    public int totalTime;
    private boolean isLoading = false;

    public VideoPlayer(Context context) {
        super(context);
        initView();
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private View.OnClickListener onClickListener;

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * The listener is only stored here and is invoked from onClick, which fires when the inner
     * video view is clicked.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.onClickListener = l;
    }

    /**
     * Drops any pending timeout message and stops the inner view.
     */
    public void onDestory() {
        isDestory = true;
        this.mHandler.removeMessages(TIME_OUT_WHAT);
        if(mVideoView!=null){
            mVideoView.stopPlayback();
        }
    }

    private void initView() {
        mContext = getContext();
        // Inflating into this makes the layout's views children of this player, which the
        // findViewById calls below rely on.
        inflate(mContext, R.layout.lib_sdk_video_player, this);
        cover = findViewById(R.id.loadingCover);
        mVideoView = findViewById(R.id.videoView);
        this.loadingBar = findViewById(R.id.loading);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnSeekCompleteListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnClickListener(this);
    }

    /**
     * A null URI is ignored, leaving any earlier URI in place.
     */
    public void setVideoUri(Uri uri) {
        if (uri == null) {
            return;
        }
        mUri = uri;
        mVideoView.setVideoUri(mUri);
    }

    public void start() {
        hideAllError();
        VideoPlayUtil.muteAudioFocus(getContext(), true);
        // Reset so the first stall check compares against position zero.
        oldProgress = 0;
        // With a pending seek, nothing starts here; playback begins from onSeekComplete instead.
        if (seekToPoint <= 0) {
            mVideoView.start();
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cover.setVisibility(View.GONE);
                }
            },100);
        }
    }

    public void pause() {
        hideAllError();
        mVideoView.pause();
    }

    public void stop() {
        mVideoView.stopPlayback();
        // Puts the cover back over the stopped video.
        cover.setVisibility(View.VISIBLE);
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        if (coverBitmap != null) {
            cover.setImageBitmap(coverBitmap);
        }
    }

    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    int pos = setProgress();
                    // The loop continues only while playing; start, onPrepared and onSeekComplete
                    // each kick it off again.
                    if (mVideoView.isPlaying()) {
                        // schedule the next update at the next whole second of playback
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Example: pos 2350 gives a delay of 1000 - 350 = 650 ms, so the next tick
                        // lands near 3000.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case TIME_OUT_WHAT:
                    Toast.makeText(mContext, "视频君走失了,我们正在寻找...", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void hideAllError() {
        this.mHandler.removeMessages(TIME_OUT_WHAT);
        hideLoading();
    }

    private Activity getActivity() {
        return (Activity) mContext;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The listener runs before playPostion is updated and the view rewinds, so it sees the
        // last polled position.
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
        playPostion = getDuration();
        mVideoView.seekTo(0);
        cover.setVisibility(View.VISIBLE);
        hideAllError();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(mContext,"视频君走失了我们正在寻找...",0).show();
        // Returning true tells the player the error was handled.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts the progress loop at once; it reschedules itself only if the view is already
        // playing.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        hideLoading();
        hideLoading();
        if (seekToPoint > 0) {
            mVideoView.seekTo(seekToPoint);
        }
        if (this.onPreparedListener != null) {
            this.onPreparedListener.onPrepared(mp);
        }
    }

    /**
     * While the duration is unknown (zero or less), the stored progress values keep their previous
     * values, but the stall check still runs; the raw position is returned for scheduling.
     */
    private int setProgress() {
        int pos = mVideoView.getCurrentPosition();
        totalTime = mVideoView.getDuration();
        if (totalTime > 0) {
            thisProgress = pos;
            if (pos != 0) {
                playPostion = pos;
            }
            // Example: 45 percent becomes 450.
            buffProgress = mVideoView.getBufferPercentage() * 10;
        }
        progressState();
        return pos;
    }

    private void progressState() {
        // The loading bar shows when two ticks report the same position and hides once the
        // position moves again; oldProgress is updated on every tick regardless.
        if (mVideoView.isPlaying() && buffProgress != 1000) {
            if (oldProgress == thisProgress && !isLoading) {
                showLoading();
            } else if (oldProgress != thisProgress && isLoading) {
                hideLoading();
            }
        }
        oldProgress = thisProgress;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (seekToPoint > 0) {
            mVideoView.start();
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            seekToPoint = 0;
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The cover hides only when the first video frame has actually rendered.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            cover.setVisibility(View.GONE);
        }
        return true;
    }

    private boolean isNeedLoading = false;

    public void needLoading(boolean isNeedLoading) {
        this.isNeedLoading = isNeedLoading;
    }

    /**
     * Shows nothing unless needLoading(true) was called; isLoading keeps repeated calls from
     * setting the visibility again.
     */
    public void showLoading() {
        if (!isNeedLoading) {
            return;
        }
        if (!isLoading) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        isLoading = true;
    }

    /**
     * isLoading is cleared even when the bar was never shown.
     */
    public void hideLoading() {
        if (isLoading) {
            loadingBar.setVisibility(View.GONE);
            this.mHandler.removeMessages(TIME_OUT_WHAT);
        }
        isLoading = false;
    }

    public int getDuration() {
        return totalTime;
    }

    @Override
    public void onClick(View v) {
        if (this.onClickListener != null) {
            this.onClickListener.onClick(v);
        }
    }
}
