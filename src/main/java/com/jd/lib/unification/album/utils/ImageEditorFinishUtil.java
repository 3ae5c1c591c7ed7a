/*
 * Process-wide holder for one OnFinishListener: each setListener replaces the previous one, null
 * clears it, and getListener returns whatever was set last.
 */
package com.jd.lib.unification.album.utils;

import android.app.Activity;

/**
 * 图片编辑完成后的接管入口：设置了监听时由宿主处理结果，编辑页不再自行关闭
 */
public class ImageEditorFinishUtil {
    private static final ImageEditorFinishUtil INSTANCE = new ImageEditorFinishUtil();
    private OnFinishListener listener;

    public static ImageEditorFinishUtil getInstance() {
        return INSTANCE;
    }

    public OnFinishListener getListener() {
        return listener;
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        /**
         * Receives the finishing activity, the result path and the request code.
         */
        void onFinish(Activity activity, String path, int requestCode);
    }
}
