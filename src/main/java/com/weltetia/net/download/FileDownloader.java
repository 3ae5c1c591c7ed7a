/*
 * Streams an OkHttp GET into a file through the client shared with HttpRequest. onStart runs on
 * the caller's thread before the call is queued; the later callbacks run on OkHttp's background
 * thread. An IOException, a non-2xx status included, deletes the partial file and calls onFailed.
 */
package com.weltetia.net.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves a GET of url to path in the background, telling the listener the start, the progress
 * (bytes so far of the length, -1 when unknown), the saved path or the failure.
 */
public class FileDownloader {

    public interface DownloadListener {
        void onStart();

        void onComplete(String path);

        void onProgress(long current, long count);

        void onFailed();
    }

    public static void download(String url, final String path, final DownloadListener listener) {
        listener.onStart();
        HttpRequest.CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(path);
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    // The mkdirs result is ignored; a folder that cannot be made surfaces as an
                    // IOException from FileOutputStream.
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length, and it is passed on
                    // unchanged as count.
                    long count = r.body().contentLength();
                    long current = 0;
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            current += n;
                            // Called once per read, at most 8192 bytes apart, so current climbs to
                            // the full size.
                            listener.onProgress(current, count);
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    listener.onFailed();
                    return;
                }
                // Reached only after both streams and the response are closed, so the file is
                // complete on disk when the listener sees the path.
                listener.onComplete(path);
            }
        });
    }
}
