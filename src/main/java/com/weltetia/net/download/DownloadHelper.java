/*
 * Turns a file name into a path under the plugin root and starts a FileDownloader transfer to that
 * path.
 */
package com.weltetia.net.download;

import android.text.TextUtils;

import com.weltetia.common.jdreactFramework.PluginDirectory;

import java.io.File;

public class DownloadHelper {
    public static void download(final String url, String fileName, FileDownloader.DownloadListener callback) {
        // Empty input returns without ever calling the listener.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(url)) {
            return;
        }

        FileDownloader.download(url, getDownloadPath(fileName), callback);
    }

    private static String getDownloadPath(String fileName) {
        // Example: a.zip becomes root/download_save/a.zip, with File.separator between the parts.
        return (PluginDirectory.rootDir.getAbsolutePath()).concat(File.separator).concat("download_save")
                .concat(File.separator).concat(fileName);
    }
}
