package com.jd.android.webview.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/**
 * Holds a page's full-screen video over the whole window, on black.
 */
public class VideoFullFrameLayout extends FrameLayout {

    public VideoFullFrameLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
