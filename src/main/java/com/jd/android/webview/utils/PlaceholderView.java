/*
 * Defines an empty View that only takes up a place in a layout.
 */
package com.jd.android.webview.utils;

import android.content.Context;
import android.view.View;

/**
 * 用于占位的空 View
 */
public final class PlaceholderView extends View {
    public PlaceholderView(Context context) {
        super(context);
    }
}
