package com.jd.android.hybrid.utils;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Base64 of files and of images a page sends (a "data:...;base64," prefix is dropped).
 */
public final class Base64Util {

    public static String encodeFile(String path) throws IOException {
        return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
    }

    public static byte[] decode(String base64) {
        int start = base64.indexOf("base64,");
        return Base64.decode(start < 0 ? base64 : base64.substring(start + 7), Base64.DEFAULT);
    }
}
