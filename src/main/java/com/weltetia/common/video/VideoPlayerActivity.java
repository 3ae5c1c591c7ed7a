/*
 * Builds a full-screen player in code: a VideoView with a cover image stacked above it, loaded by
 * Glide from the intent. The cover hides once the player is prepared, and the screen closes at the
 * end only when asked.
 */
package com.weltetia.common.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

/**
 * Plays extra "video_url" full screen, its "cover_img_url" shown until the video is ready;
 * "exitOnEnd" "true" or "1" closes the screen when the video ends.
 */
public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        VideoView video = new VideoView(this);
        final ImageView cover = new ImageView(this);
        root.addView(video);
        // Added second, the cover is drawn over the video until it is hidden.
        root.addView(cover);
        setContentView(root);
        Glide.with(this).load(getIntent().getStringExtra("cover_img_url")).into(cover);
        final String exitOnEnd = getIntent().getStringExtra("exitOnEnd");
        video.setMediaController(new MediaController(this));
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                cover.setVisibility(View.GONE);
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A missing extra or any other value keeps the screen open after playback.
                if ("true".equals(exitOnEnd) || "1".equals(exitOnEnd)) {
                    finish();
                }
            }
        });
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        // VideoView defers this start until the player is prepared.
        video.start();
    }
}
