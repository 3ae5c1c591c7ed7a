/*
 * Shows one LocalMedia as a pager page, either as a zoomable image or as a video with a cover
 * thumbnail and a play icon. onCreate reads the media from the arguments, and onCreateView
 * inflates the views and calls init. For a video, init builds the thumbnail on a worker thread and
 * hands it to the main thread through the handler; for an image, it loads the path into the touch
 * view. Playback is started from outside (adapterStart, then startVideoAfterInitAnimationEnd) or
 * by tapping the icon, and the isPaused flag decides whether a start reloads the URI. Other taps
 * are forwarded as CLICK_PIC to an IBack activity.
 */
package com.jd.lib.unification.album.frag;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.jd.lib.un.utils.UnStringUtils;
import com.jd.lib.unification.album.entity.LocalMedia;
import com.jd.lib.unification.album.mInterface.IBack;
import com.jd.lib.unification.album.utils.PictureMimeType;
import com.jd.lib.unification.video.view.VideoPlayer;
import com.jd.unalbumwidget.R;
import com.weltetia.common.widget.image.UnNetTouchImageView;

/**
 * 预览图片Fragment
 */
public class PreviewPictureFragment extends Fragment implements View.OnClickListener {

    private UnNetTouchImageView touchImageView;
    private VideoPlayer videoView;
    private ImageView videoIcon;
    /**
     * Filled from localMedia in init and used by startVideo and the thumbnail thread.
     */
    private String path = "";
    private boolean isVideo;
    private LocalMedia localMedia;
    private Bitmap coverBitmap;
    /**
     * Set by pauseVideo and on playback completion, and cleared only by stopVideo. While true,
     * startVideo resumes the player without resetting its URI and cover.
     */
    private boolean isPaused;
    /**
     * Set by adapterStart() and cleared by startVideoAfterInitAnimationEnd once playback begins.
     * While true, onResume leaves the play icon alone.
     */
    private boolean adapterStart = false;
    private static final int CREATE_THUM_SUCCESS = 200;
    /**
     * Set whenever startVideo begins playback and never cleared here, so
     * startVideoAfterInitAnimationEnd auto-starts at most once per fragment instance.
     */
    private boolean isPlayed;

    /**
     * The Handler(Callback) constructor binds to the looper of the thread that constructs the
     * fragment, so the cover is applied on that thread rather than on the thumbnail worker.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CREATE_THUM_SUCCESS:
                    // The thumbnail can finish after the fragment is detached, in which case the
                    // cover is dropped.
                    if (getActivity() == null) {
                        return false;
                    }
                    if (videoView != null && touchImageView != null && coverBitmap != null) {
                        videoView.setCoverBitmap(coverBitmap);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * The media travels in the arguments under "localMedia" so that onCreate can read it back
     * after the fragment is recreated.
     */
    public static PreviewPictureFragment newInstance(LocalMedia param1) {
        PreviewPictureFragment fragment = new PreviewPictureFragment();
        Bundle args = new Bundle();
        args.putParcelable("localMedia", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle intent = getArguments();
        if (intent != null) {
            localMedia = intent.getParcelable("localMedia");
        }
        // An empty LocalMedia keeps init from failing on null; its empty path makes init skip
        // loading.
        if (localMedia == null) {
            localMedia = new LocalMedia("", 0, false, "");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 给PreviewFragment定义提供一个播放视频回调方法
     */
    public void adapterStart() {
        adapterStart = true;
    }

    public void startVideo() {
        if (videoView != null && touchImageView != null && isVideo) {
            boolean playing = videoView.isPlaying();
            if (!playing) {
                // On a fresh start or after stopVideo, the URI and cover are set again; after a
                // pause, start() continues from the current position.
                if (!isPaused) {
                    videoView.setVideoUri(Uri.parse(path));
                    videoView.setCoverBitmap(coverBitmap);
                }
                videoView.start();
                isPlayed = true;
                videoIcon.setVisibility(View.GONE);
                touchImageView.setVisibility(View.GONE);
            }
        }
    }

    public void pauseVideo(){
        if (videoView != null && touchImageView != null && isVideo) {
            boolean playing = videoView.isPlaying();
            if (playing) {
                isPaused = true;
                videoView.pause();
                videoIcon.setVisibility(View.VISIBLE);
                touchImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void stopVideo() {
        if (videoView != null && touchImageView != null) {
            // The player is stopped only while it is actually playing and not paused. isPaused is
            // always reset, so the next startVideo reloads the URI.
            if (!isPaused && isVideo && videoView.isPlaying()) {
                videoView.stop();
                touchImageView.setVisibility(View.VISIBLE);
            }
        }
        isPaused = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root layout params are not taken from
        // the pager.
        View preview = inflater.inflate(R.layout.lib_ec_preview_viewpager_item, null);
        videoView = preview.findViewById(R.id.lib_ec_preview_video_view);
        videoView.setBackgroundColor(Color.TRANSPARENT);
        touchImageView = preview.findViewById(R.id.lib_ec_preview_viewpager_item);
        videoIcon = preview.findViewById(R.id.lib_ec_preview_video_icon);
        touchImageView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        preview.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
        // At the end of playback the icon reappears and the state counts as paused, so tapping the
        // icon restarts through start() without resetting the URI.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoIcon.setVisibility(View.VISIBLE);
                isPaused = true;
            }
        });
        init();
        return preview;
    }

    public void init() {
        if (videoView == null || touchImageView == null) {
            return;
        }
        path = localMedia.getPath();
        isVideo = PictureMimeType.isVideo(localMedia);
        // The URI is set for images too; in that case the video view is hidden below.
        videoView.setVideoUri(Uri.parse(path));
        if (!UnStringUtils.isEmpty(path)) {
            if (isVideo) {
                // Thumbnail decoding stays off the main thread. coverBitmap is written here and
                // read in the handler 300 ms later, and it stays null if decoding fails, in which
                // case the handler skips it.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        coverBitmap = createVideoThumbnail(path);
                        //延迟再设置
                        handler.sendEmptyMessageDelayed(CREATE_THUM_SUCCESS, 300);
                    }
                }.start();
            } else {
                videoView.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
                if (path.startsWith("file://") || path.startsWith("http://") || path.startsWith("https://")) {
                    touchImageView.setImage(path);
                } else {
                    touchImageView.setImage("file://" + path);
                }
            }
        }
    }

    /**
     * Fragment的Animation动画滑动结束之后再后续播放
     */
    public void startVideoAfterInitAnimationEnd() {
        boolean playing;
        // Auto-play requires a video, a prior adapterStart() call and no earlier playback in this
        // instance.
        if (isVideo && adapterStart && !isPlayed) {
            if (videoView != null) {
                playing = videoView.isPlaying();
                if (!playing) {
                    startVideo();
                    adapterStart = false;
                }
            }
        }
    }

    public Bitmap createVideoThumbnail(String filePath) {
        if (UnStringUtils.isEmpty(filePath)) {
            return null;
        }
        Bitmap bitmap;
        String path = filePath;
        if (filePath.startsWith("file://")) {
            path = filePath.replace("file://", "");
        }
        bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When resuming a video page that was not told to auto-play and is idle, the play icon is
        // shown.
        if (isVideo) {
            if (!adapterStart) {
                if (videoView != null) {
                    boolean playing = videoView.isPlaying();
                    if (!playing) {
                        videoIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stops playback through stopVideo, which also clears isPaused.
        stopVideo();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The cover is recycled here because the worker thread created it and nothing else
        // releases it.
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the play icon starts a video. Taps on the image, the video view or the page root
        // all report CLICK_PIC to an IBack activity.
        if (v.getId() == videoIcon.getId()) {
            if (isVideo) {
                startVideo();
            }
        } else {
            if (getActivity() instanceof IBack) {
                ((IBack) getActivity()).onCooActivityBack(IBack.CLICK_PIC);
            }
        }
    }

    /**
     * 图片未放大
     */
    public boolean canDropDown() {
        // Videos always allow drop-down. Images allow it only when their view exists and is not
        // zoomed.
        if (!isVideo) {
            if (touchImageView == null) {
                return false;
            }
            if (touchImageView.isZoomed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 当前预览的图片url地址
     */
    public String getUri() {
        if (localMedia != null) {
            return localMedia.getPath();
        }
        return null;
    }
}
