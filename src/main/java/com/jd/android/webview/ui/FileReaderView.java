/*
 * A FrameLayout that creates an X5 TbsReaderView filling the whole frame and registers itself as
 * the reader's callback, whose actions it ignores. Its package-private fields are used directly by
 * FileDisplayActivity. getFileExtension gives the extension string passed to preOpen.
 */
package com.jd.android.webview.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.TbsReaderView;

public class FileReaderView extends FrameLayout implements TbsReaderView.ReaderCallback {
    Context context;
    TbsReaderView readerView;

    public FileReaderView(Context context, AttributeSet attrs) {
        // This two-argument constructor is the one used when the view is inflated from XML.
        this(context, attrs, 0);
    }

    public FileReaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readerView = new TbsReaderView(context, this);
        addView(readerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.context = context;
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args1, Object args2) {

    }

    /**
     * Returns the text after the last dot, or "" when the path is null or empty, has no dot, or
     * ends with one. Path separators are not considered, so "/dir.v2/readme" gives "v2/readme".
     */
    static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int pos = path.lastIndexOf('.');
        if (pos < 0) {
            return "";
        } else {
            return path.substring(pos + 1);
        }
    }
}
