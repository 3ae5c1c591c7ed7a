/*
 * Stand-in for the video filter transcoder (MediaExtractor -> MediaCodec decoder -> GL filter ->
 * MediaCodec encoder -> MediaMuxer), which needs the device's codecs and GL. It writes the source
 * clip unchanged to the output file on a worker thread and reports the outcome, as the real one
 * does, off the UI thread.
 */
package com.jd.lib.unification.album.filter.video;

import com.jd.lib.unification.album.filter.filter.CommonFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtractDecodeEditEncodeMux {
    private final String src;
    private final String out;

    public interface ResultListener {
        void onResult(boolean success, String outVideoPath, String outDir);
    }

    public ExtractDecodeEditEncodeMux(String src, String out, int width, int height, int orientation, CommonFilter filter) {
        this.src = src;
        this.out = out;
    }

    public void start(final ResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                    }
                    ok = true;
                } catch (IOException e) {
                    ok = false;
                }
                listener.onResult(ok, out, new File(out).getParent());
            }
        }).start();
    }
}
