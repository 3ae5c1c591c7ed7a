/*
 * Background thread that samples count frames from a video, scales each one to width by height,
 * saves it as a JPEG in outDir and posts it to the ui Handler as soon as it is written.
 * stopExtract may be called from any thread. The volatile flag is checked before each frame and
 * again just before posting. The retriever is released on every exit, including failures, which
 * end the thread silently.
 */
package com.jd.lib.unification.video.editor;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 在 [startMs, endMs) 内等间隔取 count 帧，缩放保存为 jpg，每帧以 what=0、obj=VideoEditInfo 发给 ui
 */
public class ExtractFrameWorkThread extends Thread {
    private final int width;
    private final int height;
    private final Handler ui;
    private final String videoPath;
    private final String outDir;
    private final long startMs;
    private final long endMs;
    private final int count;
    private volatile boolean stop;

    public ExtractFrameWorkThread(int width, int height, Handler ui, String videoPath, String outDir,
                                  long startMs, long endMs, int count) {
        this.width = width;
        this.height = height;
        this.ui = ui;
        this.videoPath = videoPath;
        this.outDir = outDir;
        this.startMs = startMs;
        this.endMs = endMs;
        this.count = count;
    }

    @Override
    public void run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Frames are evenly spaced. For example, startMs 0, endMs 10000 and count 5 give step
            // 2000 and times 0, 2000, 4000, 6000 and 8000, so endMs itself is never sampled. A
            // count of 0 skips the loop.
            long step = count > 0 ? (endMs - startMs) / count : 0;
            for (int i = 0; i < count && !stop; i++) {
                long time = startMs + i * step;
                // The retriever takes microseconds, hence the factor 1000. OPTION_CLOSEST_SYNC
                // returns the nearest key frame, so the image can come from near info.time rather
                // than exactly at it.
                Bitmap frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    continue;
                }
                Bitmap thumb = Bitmap.createScaledBitmap(frame, width, height, true);
                // The current time plus the index keeps file names distinct across runs that share
                // outDir.
                File file = new File(outDir, System.currentTimeMillis() + "_" + i + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
                VideoEditInfo info = new VideoEditInfo();
                info.path = file.getAbsolutePath();
                info.time = time;
                if (!stop) {
                    ui.sendMessage(Message.obtain(ui, 0, info));
                }
            }
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void stopExtract() {
        stop = true;
    }
}
