/*
 * Checks a set of runtime permissions in one call and, when any is missing, starts the system
 * request. The result of that request arrives in the activity's permission-result callback under
 * requestCode.
 */
package com.jd.android.hybrid.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions: true when all are granted; otherwise they are requested (with the
 * rationale shown once refused) and the caller stops.
 */
public final class PermissionHelper {

    /**
     * An empty permissions array returns true.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions, String rationale, int requestCode) {
        boolean granted = true;
        boolean explain = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                // The rationale is shown if any denied permission asks for one, e.g. one refused
                // before among two missing.
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (granted) {
            return true;
        }
        if (explain) {
            Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
        }
        // The whole array is requested, including permissions that are already granted.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }
}
