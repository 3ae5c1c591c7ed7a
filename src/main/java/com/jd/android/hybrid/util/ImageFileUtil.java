package com.jd.android.hybrid.util;

import java.io.File;
import java.io.IOException;

/**
 * The file a picked or taken picture really lies in (links and relative parts resolved).
 */
public final class ImageFileUtil {

    public static File getRealFile(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }
}
