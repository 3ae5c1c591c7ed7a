/*
 * Stream, connection and file helpers: closing and disconnecting that accept null, whole-stream
 * reads and copies, free-space and writability checks, and directory and file recreation. Failures
 * mostly become return values, except in writeBytes, which rethrows I/O errors unchecked through
 * sneakyThrow.
 */
package com.jd.sdk.h5.offline.lib.internal.download.util;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public static BufferedOutputStream toBuffered(OutputStream outputStream) {
        if (outputStream instanceof BufferedOutputStream) {
            return (BufferedOutputStream) outputStream;
        } else {
            return new BufferedOutputStream(outputStream);
        }
    }

    public static String readString(InputStream inputStream) throws IOException {
        byte[] bytes = readBytes(inputStream);
        // Decodes with the platform default charset, not a declared one.
        String result = new String(bytes);
        return result;
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffered = new ByteArrayOutputStream();
        // Reads until the end of the stream and leaves the input open for the caller to close.
        copy(inputStream, buffered);
        buffered.close();
        byte[] bytes = buffered.toByteArray();
        return bytes;
    }

    public static void writeBytes(byte[] bytes, OutputStream outputStream) {
        try {
            if (bytes != null) {
                outputStream.write(bytes);
            }

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        int bytes_read;
        byte[] bytes = new byte[4096];

        // Copies in 4096-byte chunks until read returns -1, and neither flushes nor closes either
        // stream.
        while ((bytes_read = inputStream.read(bytes)) != -1) {
            outputStream.write(bytes, 0, bytes_read);
        }
    }

    public static long getAvailableSpace(String path) {
        StatFs stats;
        try {
            stats = new StatFs(path);
        } catch (Exception ignored) {
            // A path that StatFs cannot read yields 0, the same value as a full volume.
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
        }
        // Older API levels return int counts, so both are widened before multiplying: 4096-byte
        // blocks times 1,000,000 blocks is 4,096,000,000, which is beyond int range.
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    public static boolean isWritable(String path) {
        File file = new File(path);
        return file.canWrite();
    }

    public static boolean mkdirs(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            return ensureDirectory(new File(dir));
        }
        return false;
    }

    public static boolean ensureDirectory(File dir) {
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return true;
            } else {
                // A plain file in the way is deleted so that mkdirs can create the directory. If
                // that delete fails, mkdirs returns false.
                dir.delete();
            }
        }
        boolean result = dir.mkdirs();
        return result;
    }

    public static boolean recreateFile(File file) {
        if (file.exists()) {
            // An existing directory is removed with its whole tree before the empty file is
            // created. An IOException from createNewFile yields false.
            deleteRecursively(file);
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
        }
        return false;
    }

    public static boolean deleteRecursively(File file) {
        if (file != null && file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // Children go first because File.delete fails on a non-empty directory. listFiles
                // returns null on an I/O error, and the directory's own delete then fails.
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
                file.delete();
            }
        }
        // Returns true even when some deletes failed.
        return true;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
