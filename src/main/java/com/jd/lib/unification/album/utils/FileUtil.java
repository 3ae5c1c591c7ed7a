/*
 * Copies a captured photo or video into the public DCIM folder, registers the copy with the media
 * store, and reads a video's duration. saveMediaFile drives the flow: copyFile writes the copy and
 * returns its path, or "" on failure, and only a non-empty path leads to the MediaStore insert and
 * the scan broadcast. getVideoDuration stands on its own.
 */
package com.jd.lib.unification.album.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jd.lib.un.utils.UnStringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public final static String VIDEO_COMPRESS_SAVE_DIR = "/cVideo";

    /**
     * 将拍摄的图片和视频保存到相册
     *
     * @param mediaPath
     * @param file
     */
    private static String copyFile(String mediaPath, File file) {
        // mkdir creates only the last level; if DCIM cannot be created, the FileOutputStream below
        // fails and the method returns "".
        File dirDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dirDCIM.exists()) {
            dirDCIM.mkdir();
        }
        String targetPath = "";
        // mediaPath only picks the extension; the name is the current time in milliseconds, so two
        // copies made in the same millisecond share a name and the second overwrites the first.
        if (PictureMimeType.isVideo(mediaPath)) {
            targetPath = dirDCIM.getAbsolutePath() + "/" + System.currentTimeMillis() + ".mp4";
        } else {
            targetPath = dirDCIM.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        }
        if (UnStringUtils.isEmpty(targetPath)) return "";
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new FileInputStream(file);
            outStream = new FileOutputStream(targetPath);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1 at the end of the file.
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }
            outStream.flush();
            outStream.close();
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(inStream);
            closeQuietly(outStream);
        }
        return targetPath;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the absolute path of the DCIM copy, or "" when copying fails, in which case activity
     * is never used.
     */
    public static String saveMediaFile(Activity activity, String srcMediaPath, String mediaPath) {
        String targetPath = copyFile(mediaPath, new File(srcMediaPath));
        if (UnStringUtils.isEmpty(targetPath)) return "";
        File file = new File(targetPath);
        String fileName = file.getAbsolutePath();
        Uri uri = Uri.fromFile(file);
        ContentValues values = new ContentValues(2);
        // The same isVideo test as in copyFile picks the table, so the .mp4 or .jpg extension and
        // the Video or Images collection always agree.
        if (PictureMimeType.isVideo(mediaPath)) {
            values.put(MediaStore.Video.Media.MIME_TYPE, mediaPath);
            values.put(MediaStore.Video.Media.DATA, fileName);
            activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // After the direct insert, a scan broadcast is sent for the copied file's URI.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            activity.sendBroadcast(intent);
        } else {
            values.put(MediaStore.Images.Media.MIME_TYPE, mediaPath);
            values.put(MediaStore.Images.Media.DATA, fileName);
            activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            activity.sendBroadcast(intent);
        }
        return fileName;
    }

    public static long getVideoDuration(String srcPath) {
        File file = new File(srcPath);
        // -100 marks a missing file, distinct from 0 for a file with no duration metadata;
        // otherwise the duration string is parsed as milliseconds, and a non-numeric value throws
        // NumberFormatException.
        if (!file.exists()) return -100L;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
        // setDataSource throws IllegalArgumentException for a file it cannot open; that exception
        // reaches the caller after release has run.
        retriever.setDataSource(file.getAbsolutePath());
        long duration = 0;
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (TextUtils.isEmpty(time)) {
            duration = 0;
        } else {
            duration = Long.parseLong(time);
        }
        return duration;
        } finally {
            // release runs on every exit; its own exceptions are swallowed so they cannot replace
            // the returned value or an exception already thrown.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
