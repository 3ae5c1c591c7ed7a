/*
 * videoClip runs clip on a new thread and posts the outcome to the main looper, passing the same
 * outPath on success and on failure. clip copies every track of the source into an MPEG-4 muxer.
 * It first finds the earliest sync sample at or before the start across all tracks. It then copies
 * each track from there up to the end, shifting every timestamp by that earliest time.
 */
package com.jd.lib.unification.video.editor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 不重新编码地截取视频片段：从 start 之前最近的关键帧复制到 end
 */
public class VideoClipUtils {

    public static void videoClip(final String srcPath, final String outDir, final String outName, final double startSec,
                                 final double endSec, final VideoClip.ClipFinishListener listener) {
        final String outPath = new File(outDir, outName).getPath();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    // Seconds become microseconds, so 1.5 s becomes 1500000. Any exception,
                    // including a source with no tracks, leads to onClipFailed.
                    clip(srcPath, outPath, (long) (startSec * 1000000), (long) (endSec * 1000000));
                    ok = true;
                } catch (Exception e) {
                    ok = false;
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onClipSuccess(outPath);
                        } else {
                            listener.onClipFailed(outPath);
                        }
                    }
                });
            }
        }).start();
    }

    private static void clip(String srcPath, String outPath, long startUs, long endUs) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(srcPath);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] outTracks = new int[trackCount];
            // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE any track declares,
            // because one buffer is reused for every track.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // outTracks maps the extractor's track index to the index that addTrack returns
                // for the muxer.
                outTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            if (trackCount == 0) {
                throw new IllegalArgumentException("no track in " + srcPath);
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // First pass: each track is seeked alone to the sync sample at or before startUs, and
            // the smallest of those times becomes the common zero. For example, a video key frame
            // at 4000000 and audio at 4980000 give baseUs 4000000.
            long baseUs = Long.MAX_VALUE;
            for (int i = 0; i < trackCount; i++) {
                extractor.selectTrack(i);
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                long sampleUs = extractor.getSampleTime();
                if (sampleUs >= 0) {
                    baseUs = Math.min(baseUs, sampleUs);
                }
                extractor.unselectTrack(i);
            }
            for (int i = 0; i < trackCount; i++) {
                extractor.selectTrack(i);
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // Every track is shifted by the same baseUs, which keeps them aligned: with baseUs
                // 4000000, a sample at 4500000 is written at 500000.
                long firstUs = baseUs;
                while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                    long timeUs = extractor.getSampleTime();
                    // The first sample later than endUs ends the track; a sample at exactly endUs
                    // is kept.
                    if (timeUs > endUs) {
                        break;
                    }
                    if (firstUs < 0) {
                        firstUs = timeUs;
                    }
                    info.offset = 0;
                    info.presentationTimeUs = timeUs - firstUs;
                    // The sample's flags are passed through with its bytes, since samples are
                    // copied without decoding.
                    info.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(outTracks[i], buffer, info);
                    extractor.advance();
                }
                // Tracks are written one after another, with only one track selected at a time.
                extractor.unselectTrack(i);
            }
            muxer.stop();
        } finally {
            // Both objects are released on every path, but muxer.stop is reached only when copying
            // succeeded.
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
