/*
 * Asks for runtime permissions only when one is missing, parking the callback in a static map
 * under a fresh request code until the Activity forwards its result to handlePermissionsResult,
 * which calls it once with the combined answer.
 */
package com.weltetia.common.jdreactFramework.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for runtime permissions and hands the answer to the caller's callback once the Activity
 * passes the result on.
 */
public class PermissionHelper2 {
    private static final int REQUEST_CODE_BASE = 0x3a00;
    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private static int nextRequest;

    public interface PermissionCallback {
        void onResult(boolean result, String permission);

        void onResult(boolean result, String[] permissions, int[] grantResults);
    }

    /** Answers at once when every permission is held, else asks the user. */
    public static synchronized void request(Activity activity, String[] permissions, PermissionCallback callback) {
        int[] grantResults = new int[permissions.length];
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            granted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onResult(true, permissions, grantResults);
            return;
        }
        // The low eight bits of the counter pick the code, so codes cycle through 256 values above
        // the base; for example the counter at 257 gives base + 1, the same code as the second
        // request.
        int requestCode = REQUEST_CODE_BASE + (nextRequest++ & 0xff);
        pending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static synchronized void handlePermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending.get(requestCode);
        if (callback == null) {
            return;
        }
        // Removing before calling means a second result with the same code finds nothing and is
        // dropped.
        pending.remove(requestCode);
        // An empty result array counts as a denial; otherwise every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(granted, permissions, grantResults);
    }
}
