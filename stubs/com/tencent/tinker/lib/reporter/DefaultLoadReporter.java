/*
 * Stand-in for Tencent Tinker (com.tencent.tinker, not served here; it cannot patch dex on the JVM).
 * Only the members that Chappie calls. Hears how loading the patch went at start; logs it.
 */
package com.tencent.tinker.lib.reporter;

import android.content.Context;

import com.tencent.tinker.lib.util.TinkerLog;

import java.io.File;

/**
 * Every callback here only logs. Tinker's DefaultLoadReporter also acts on some of them, for
 * example by cleaning the patch after a load exception.
 */
public class DefaultLoadReporter {

    private static final String TAG = "Tinker.DefaultLoadReporter";
    protected final Context context;

    public DefaultLoadReporter(Context context) {
        this.context = context;
    }

    public void onLoadException(Throwable e, int errorCode) {
        TinkerLog.e(TAG, "load exception " + errorCode + ": " + e);
    }

    public void onLoadFileMd5Mismatch(File file, int fileType) {
        TinkerLog.e(TAG, "md5 mismatch " + file);
    }

    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
        TinkerLog.e(TAG, "not found " + file);
    }

    public void onLoadInterpret(int type, Throwable e) {
        TinkerLog.e(TAG, "interpret " + type + ": " + e);
    }

    public void onLoadPackageCheckFail(File patchFile, int errorCode) {
        TinkerLog.e(TAG, "package check failed " + errorCode);
    }

    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
        TinkerLog.e(TAG, "patch info corrupted " + patchInfoFile);
    }

    public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
        TinkerLog.e(TAG, "patch refused " + errorCode + ": " + patchFile);
    }

    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectoryFile, String currentPatchName) {
        TinkerLog.i(TAG, "patch version " + oldVersion + " -> " + newVersion);
    }

    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        TinkerLog.i(TAG, "load result " + loadCode + " in " + cost + " ms");
    }
}
