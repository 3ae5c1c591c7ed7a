/*
 * Eager singleton holding a single OnFinishListener that any caller can set or read. A new set
 * replaces the previous listener, and setting null clears it.
 */
package com.jd.lib.unification.video.view.util;

import android.app.Activity;

/**
 * 视频编辑完成后的接管入口：设置了监听时由宿主处理结果，编辑页不再自行关闭
 */
public class VideoEditorFinishUtil {
    private static final VideoEditorFinishUtil INSTANCE = new VideoEditorFinishUtil();
    private OnFinishListener listener;

    public static VideoEditorFinishUtil getInstance() {
        return INSTANCE;
    }

    public OnFinishListener getListener() {
        return listener;
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void onFinish(Activity activity, String path, int requestCode);
    }
}
