/*
 * Stand-in for Tencent Tinker (com.tencent.tinker, not served here; it cannot patch dex on the JVM).
 * Only the members that Chappie calls. The service that hears the patch result (Tinker starts it
 * from its patch process; the stand-in calls onPatchResult in this process).
 */
package com.tencent.tinker.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

public abstract class DefaultTinkerResultService extends Service {

    public abstract void onPatchResult(PatchResult result);

    public static void deleteRawPatchFile(File rawFile) {
        if (rawFile.isFile()) {
            rawFile.delete();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
