/*
 * Declares only the nested callback through which a clip's output path is reported.
 */
package com.jd.lib.unification.video.editor;

/**
 * 视频剪辑结果回调，在主线程调用
 */
public interface VideoClip {

    interface ClipFinishListener {
        void onClipSuccess(String outPath);

        void onClipFailed(String outPath);
    }
}
