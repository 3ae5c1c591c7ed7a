// Stand-in for Tencent TBS's document reader view (com.tencent.tbs:tbssdk). The served jar's
// TbsReaderView throws "Current SDK not support TbsReaderView" when built, and its renderer comes
// with the X5 core, which is not here. This plain view takes the same calls: it accepts the
// document types the demo offers and shows the name of the file it opens, without rendering it.
// It is compiled before the jar, so it is the class that runs.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

public class TbsReaderView extends FrameLayout {
    private static final java.util.List<String> TYPES =
            Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args1, Object args2);
    }

    private final TextView textView;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        textView = new TextView(context);
        addView(textView);
    }

    /** Whether the reader opens files of this extension. */
    public boolean preOpen(String ext, boolean download) {
        return ext != null && TYPES.contains(ext.toLowerCase());
    }

    public void openFile(Bundle bundle) {
        File file = new File(bundle.getString("filePath"));
        textView.setText(file.isFile() ? file.getName() : null);
    }

    public void onStop() {
        textView.setText(null);
    }
}
