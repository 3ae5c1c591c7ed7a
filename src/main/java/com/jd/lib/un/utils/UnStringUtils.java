/*
 * Blank test relying on trim, which strips only characters at or below U+0020.
 */
package com.jd.lib.un.utils;

public class UnStringUtils {

    /**
     * null、空串或只含空白时为 true
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
