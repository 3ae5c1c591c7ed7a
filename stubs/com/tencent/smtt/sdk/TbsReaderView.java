// Stand-in for Tencent TBS's document reader view (com.tencent.tbs:tbssdk). The served jar's
// TbsReaderView throws "Current SDK not support TbsReaderView" when built, and its renderer comes
// with the X5 core, which is not here. This plain view takes the same calls and shows the text of a
// .txt file or of an Office Open XML document (docx, xlsx, pptx), and the name of any other file the
// reader accepts. It is compiled before the jar, so it is the class that runs.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TbsReaderView extends FrameLayout {
    private static final java.util.List<String> TYPES =
            Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "epub");
    private static final Pattern TEXT_RUN = Pattern.compile("<(?:w:|a:)?t(?:\\s[^>]*)?>([^<]*)</");

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args1, Object args2);
    }

    private final TextView textView;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        ScrollView scroll = new ScrollView(context);
        textView = new TextView(context);
        textView.setPadding(32, 32, 32, 32);
        scroll.addView(textView);
        addView(scroll);
    }

    /** Whether the reader opens files of this extension. */
    public boolean preOpen(String ext, boolean download) {
        return ext != null && TYPES.contains(ext.toLowerCase());
    }

    public void openFile(Bundle bundle) {
        File file = new File(bundle.getString("filePath"));
        StringBuilder text = new StringBuilder(file.getName()).append('\n');
        try {
            String name = file.getName().toLowerCase();
            if (name.endsWith(".txt")) {
                text.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } else if (name.endsWith("x")) {
                try (ZipFile zip = new ZipFile(file)) {
                    for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                        ZipEntry entry = e.nextElement();
                        if (entry.getName().matches("word/document.xml|xl/sharedStrings.xml|xl/worksheets/sheet\\d+.xml|ppt/slides/slide\\d+.xml")) {
                            Matcher m = TEXT_RUN.matcher(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
                            while (m.find()) {
                                text.append(m.group(1)).append('\n');
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            text.append(e);
        }
        textView.setText(text);
    }

    public void onStop() {
        textView.setText(null);
    }
}
