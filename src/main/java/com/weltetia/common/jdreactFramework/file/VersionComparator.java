package com.weltetia.common.jdreactFramework.file;

import android.text.TextUtils;

/**
 * Orders version strings numerically by parsing them as floats, so only the first two parts count.
 */
public class VersionComparator
{
    // Falls back to the first two dot-separated parts, or 0.1 when nothing parses.
    private static float parseVersionNumber(final String version) {
        // Examples: "1.2.3" becomes 1.2, so "1.2.3" and "1.2.9" compare equal. "1.10" parses as
        // 1.1 and ranks below "1.2". A non-numeric two-part string such as "a.b" gets 0.1.
        float result = 0.1f;
        try {
            return Float.parseFloat(version);
        }
        catch (Exception ex) {
            try {
                final String[] split = version.split("\\.");
                final StringBuilder sb = new StringBuilder();
                if (split.length > 2) {
                    for (int i = 0; i < 2; ++i) {
                        sb.append(split[i]);
                        if (i == 0) {
                            sb.append('.');
                        }
                    }
                    result = Float.parseFloat(sb.toString());
                }
                return result;
            }
            catch (Exception ex2) {
                return result;
            }
        }
    }
    
    /**
     * Null or empty strings rank below any non-empty one, and two empty strings compare equal.
     * Returns only -1, 0 or 1.
     */
    public static int compareVersionStrings(final String version, final String otherVersion) {
        if (TextUtils.isEmpty(version) && TextUtils.isEmpty(otherVersion)) {
            return 0;
        }
        if (TextUtils.isEmpty(version)) {
            return -1;
        }
        if (TextUtils.isEmpty(otherVersion)) {
            return 1;
        }
        final float versionNumber = parseVersionNumber(version);
        final float versionNumber2 = parseVersionNumber(otherVersion);
        if (versionNumber > versionNumber2) {
            return 1;
        }
        if (versionNumber < versionNumber2) {
            return -1;
        }
        return 0;
    }
}
