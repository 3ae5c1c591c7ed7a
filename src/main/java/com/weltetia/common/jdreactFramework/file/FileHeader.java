package com.weltetia.common.jdreactFramework.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FileHeader {
    /** The first n bytes of a file, fewer when it is shorter. */
    public static byte[] read(String path, int n) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            byte[] bytes = new byte[n];
            int count = 0;
            for (int read; count < n && (read = in.read(bytes, count, n - count)) != -1; ) {
                count += read;
            }
            return Arrays.copyOf(bytes, count);
        }
    }
}
