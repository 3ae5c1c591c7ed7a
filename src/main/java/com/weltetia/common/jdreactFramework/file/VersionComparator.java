package com.weltetia.common.jdreactFramework.file;

import android.text.TextUtils;

/**
 * Orders version strings numerically, comparing their dot-separated parts in turn.
 */
public class VersionComparator
{
    // Falls back to the first two dot-separated parts, or 0.1 when nothing parses. The comparison
    // hands it one part at a time, so a non-numeric part such as "b" gets 0.1.
    private static float parseVersionNumber(final String version) {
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
        // Part by part, so "1.10.0" ranks above "1.9.0" and "1.0.1" above "1.0"; a missing part counts as 0.
        final String[] parts = version.split("\\.");
        final String[] otherParts = otherVersion.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            final float versionNumber = i < parts.length ? parseVersionNumber(parts[i]) : 0;
            final float versionNumber2 = i < otherParts.length ? parseVersionNumber(otherParts[i]) : 0;
            if (versionNumber > versionNumber2) {
                return 1;
            }
            if (versionNumber < versionNumber2) {
                return -1;
            }
        }
        return 0;
    }
}
