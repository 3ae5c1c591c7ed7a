/*
 * Plays a video through a MediaPlayer that renders into this TextureView's surface. start creates
 * the player lazily and prepares it asynchronously. The prepared callback begins playback only if
 * playWhenPrepared is still set, so a pause in between cancels it. The surface and the player may
 * appear in either order, and whichever comes second attaches the surface. Controls and getters
 * check prepared, so before preparation they do nothing or return defaults. stopPlayback returns
 * the view to its initial state.
 */
package com.jd.lib.unification.video.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * 基于 TextureView 的视频播放。播放器在第一次 start 时才打开，准备好后开始播放。
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private Uri uri;
    private MediaPlayer player;
    private Surface surface;
    /**
     * Set only in the prepared callback and cleared by stopPlayback. Every player call outside
     * openVideo is guarded by it.
     */
    private boolean prepared;
    /**
     * Whether playback should begin once the player is prepared: start sets it, and pause and
     * stopPlayback clear it.
     */
    private boolean playWhenPrepared;
    /**
     * Last percent reported by the buffering callback; stopPlayback does not reset it.
     */
    private int bufferPercentage;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private MediaPlayer.OnInfoListener onInfoListener;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoUri(Uri uri) {
        // Releases any current player so the next start opens the new uri.
        stopPlayback();
        this.uri = uri;
    }

    private void openVideo() {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (playWhenPrepared) {
                    mp.start();
                }
            }
        });
        // These listeners are handed to the player now, so setters called later apply only to the
        // next player. The prepared listener is the exception, because it is read when the
        // callback fires.
        player.setOnErrorListener(onErrorListener);
        player.setOnCompletionListener(onCompletionListener);
        player.setOnSeekCompleteListener(onSeekCompleteListener);
        player.setOnInfoListener(onInfoListener);
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        try {
            player.setDataSource(getContext(), uri);
            // If the texture is not available yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (Exception e) {
            if (onErrorListener != null) {
                onErrorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            stopPlayback();
        }
    }

    public void start() {
        playWhenPrepared = true;
        // The first call opens the player. Calls made while it is still preparing only set
        // playWhenPrepared, and the prepared callback acts on it.
        if (player == null && uri != null) {
            openVideo();
        } else if (prepared) {
            player.start();
        }
    }

    public void pause() {
        playWhenPrepared = false;
        // Clearing playWhenPrepared first also cancels a start that is still waiting on
        // preparation.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playWhenPrepared = false;
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // -1 means the duration is not known yet.
        return prepared ? player.getDuration() : -1;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // The player is detached before the surface is released. Returning true lets the
        // TextureView release the SurfaceTexture.
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
