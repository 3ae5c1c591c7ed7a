package com.jd.sdk.h5.offline.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.jd.sdk.h5.offline.lib.Bentley;

public class AppVersion {

    /**
     * The host app's package info, or null when it cannot be read.
     */
    public static PackageInfo getPackageInfo() {
        try {
            Context context = Bentley.getInstance().getApplication();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The host app's versionCode, 0 when unknown.
     */
    public static int getCurrentVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }
}
