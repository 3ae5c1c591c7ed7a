/*
 * Applies a bsdiff patch with jbsdiff. Both the old file and the patch are read fully into memory,
 * the patched bytes are streamed to the new file, and any exception is printed and reported as -1
 * instead of being thrown.
 */
package com.jd.sdk.h5.bsdiff;

import com.jd.sdk.h5.offline.lib.internal.download.util.IoUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.sigpipe.jbsdiff.Patch;

/**
 * Applies a bsdiff patch (jbsdiff) to a file.
 */
public final class PatchUtils {

    private static final PatchUtils INSTANCE = new PatchUtils();

    public static PatchUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Writes oldPath patched with patchPath to newPath.
     *
     * @return 0 on success, -1 on any failure
     */
    public int patch(String oldPath, String newPath, String patchPath) {
        OutputStream out = null;
        try {
            byte[] old = read(oldPath);
            byte[] patch = read(patchPath);
            // Opening the stream creates or truncates newPath before patching, so a later failure
            // leaves it empty or partly written.
            out = new FileOutputStream(newPath);
            Patch.patch(old, patch, out);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    private static byte[] read(String path) throws IOException {
        // The stream is opened before the try, so a missing file throws straight to the caller's
        // catch with nothing to close.
        InputStream in = new FileInputStream(path);
        try {
            return IoUtils.readBytes(in);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
