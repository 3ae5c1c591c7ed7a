/*
 * Wraps one MediaMetadataRetriever: setPath opens the file, the getters read its metadata,
 * extractFrame decodes a frame, and release frees the retriever. setPath must be called first.
 * setDataSourceSuccess is true only when opening worked and a duration could be read.
 */
package com.jd.lib.unification.video.view.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * 读取视频的时长、尺寸、旋转角度和首帧
 */
public class VideoInfoUtil {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private boolean setDataSourceSuccess;

    public interface VideoFrameAtTimeListener {
        void frameAtTime(Bitmap bitmap);
    }

    public void setPath(String path) {
        try {
            retriever.setDataSource(path);
            setDataSourceSuccess = getVideoLength() != null;
        } catch (RuntimeException e) {
            setDataSourceSuccess = false;
        }
    }

    public boolean isSetDataSourceSuccess() {
        return setDataSourceSuccess;
    }

    /**
     * 时长（毫秒）
     */
    public String getVideoLength() {
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    public int getVideoWidth() {
        return getInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public int getVideoHeight() {
        return getInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    public int getVideoDegree() {
        return getInt(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    /**
     * Missing or non-numeric metadata yields 0, because parseInt throws NumberFormatException, a
     * RuntimeException, on null or text.
     */
    private int getInt(int key) {
        try {
            return Integer.parseInt(retriever.extractMetadata(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * 在工作线程取首帧后回调
     */
    public void extractFrame(final VideoFrameAtTimeListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Time 0 is in microseconds. The listener runs on this new thread, and the bitmap
                // is null when no frame can be decoded.
                listener.frameAtTime(retriever.getFrameAtTime(0));
            }
        }).start();
    }

    public void release() {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
