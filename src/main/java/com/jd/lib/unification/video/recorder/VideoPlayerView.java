/*
 * Shows either a looping video from a file path or a still bitmap inside an inflated layout that
 * holds a VideoView and an ImageView. playVideo and playPic each show their own child and hide the
 * other. The path, error listener, paused flag and playback position are kept in fields. This lets
 * pause stop playback and remember where it was, and lets resume restart the same file and seek
 * back. destory stops playback and removes the listeners.
 */
package com.jd.lib.unification.video.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.jd.lib.unification.video.VideoToast;
import com.jd.unalbumwidget.R;
import com.weltetia.common.ScreenUtils;

import java.io.File;

public class VideoPlayerView extends FrameLayout {
    private VideoView mVideoView;
    private ImageView mImageView;
    /**
     * The position saved by pause in milliseconds, read back by resume.
     */
    private int currentPosition;
    /**
     * This flag is true only after pause stopped a playing video, and playVideo clears it again.
     */
    private boolean isVideoPause;
    private String videoPath;
    private MediaPlayer.OnErrorListener errorListener;
    private static final String TAG = "VideoPlayerView";
    private Context mContext;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.lib_uni_video_player_view, this);
        mVideoView = findViewById(R.id.videoView);
        mImageView = findViewById(R.id.imgView);
    }

    public void playVideo(final String path, MediaPlayer.OnErrorListener errorListener) {
        videoPath = path;
        this.errorListener = errorListener;
        isVideoPause = false;
        File file = new File(path);
        // For a missing file only a toast is shown, and the views keep their current visibility
        // and playback.
        if (!file.exists()) {
            VideoToast.showToast(mContext, getResources().getString(R.string.uni_video_no_exists), ScreenUtils.dip2px(mContext, 170f));
        } else {
            mVideoView.setVideoPath(path);
            mVideoView.start();
            if (mVideoView.getVisibility() == GONE) {
                mVideoView.setVisibility(VISIBLE);
            }
            if (mImageView.getVisibility() == VISIBLE) {
                mImageView.setVisibility(GONE);
            }
            // When playback ends the same path is set again and started, so the video repeats
            // until destory clears this listener.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    //视频循环播放
                    mVideoView.setVideoPath(path);
                    mVideoView.start();
                }
            });
            // A null listener leaves any listener set earlier in place.
            if (null != errorListener) {
                mVideoView.setOnErrorListener(errorListener);
            }
        }
    }

    public void playPic(Bitmap bitmap) {
        if (mVideoView.getVisibility() == VISIBLE) {
            mVideoView.setVisibility(GONE);
        }
        if (mImageView.getVisibility() == GONE) {
            mImageView.setVisibility(VISIBLE);
        }
        // The image view is shown even when the bitmap is null, so a toast appears over whatever
        // image it still holds.
        if (null == bitmap) {
            VideoToast.showToast(mContext, getResources().getString(R.string.uni_video_no_photo), ScreenUtils.dip2px(mContext, 170f));
        } else {
            mImageView.setImageBitmap(bitmap);
        }
    }

    public void pause() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            // The position must be read before destory calls stopPlayback.
            currentPosition = mVideoView.getCurrentPosition();
            isVideoPause = true;
            destory();
        }
    }

    public void resume() {
        if (mVideoView != null && isVideoPause) {
            // This reloads the file through playVideo and then seeks to the saved spot, which also
            // clears isVideoPause.
            playVideo(videoPath, errorListener);
            mVideoView.seekTo(currentPosition);
        }
    }

    public void destory() {
        if (null != mVideoView) {
            mVideoView.stopPlayback();
            mVideoView.setOnErrorListener(null);
            mVideoView.setOnCompletionListener(null);
        }
    }

    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);
        // Both children take the container's visibility, so making the view VISIBLE shows the
        // video and the image together, whichever one playVideo or playPic had hidden.
        mVideoView.setVisibility(v);
        mImageView.setVisibility(v);
    }
}
