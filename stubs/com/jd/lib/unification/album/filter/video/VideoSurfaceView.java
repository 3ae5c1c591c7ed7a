/*
 * Stand-in for the video editor's GL preview (a GLSurfaceView that draws MediaPlayer frames through
 * an OES texture and the chosen filter group): a SurfaceView that shows the player's frames
 * unfiltered.
 */
package com.jd.lib.unification.album.filter.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private final MediaPlayer mediaPlayer;

    public VideoSurfaceView(Context context, MediaPlayer mediaPlayer, int degree) {
        super(context);
        this.mediaPlayer = mediaPlayer;
        getHolder().addCallback(this);
    }

    public void setSourceSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    /** Without GL the preview is not filtered; the encoder gets the filter itself. */
    public void setFilter(GPUImageFilter filter) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.setDisplay(null);
    }
}
