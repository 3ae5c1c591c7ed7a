/*
 * Builder-style permission request: with, permissions, requestCode and lisener set the state, then
 * request either calls back at once or hands itself to a PermissionsFragment.
 * onRequestPermissionsResult turns grant results into one callback. Callbacks are found by
 * reflection, so the listener's annotated methods may be private but must take no arguments.
 */
package com.jd.lib.unification.album.utils.permission.core;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jd.lib.unification.album.utils.permission.annotation.PermissionFail;
import com.jd.lib.unification.album.utils.permission.annotation.PermissionSuccess;
import com.jd.lib.unification.album.utils.permission.fragement.PermissionsFragment;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * 权限申请：已全部授予时直接回调，否则经由无界面的 PermissionsFragment 申请，
 * 结果回调到监听对象上 requestCode 相同的 {@link PermissionSuccess} 或 {@link PermissionFail} 方法。
 */
public class PermissionHelper {
    private static final String TAG = "PermissionsFragment";
    private final Activity activity;
    private String[] permissions;
    private int requestCode;
    /**
     * Any object; only methods declared directly on its class are searched, not inherited ones.
     */
    private Object listener;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper lisener(Object listener) {
        this.listener = listener;
        return this;
    }

    public void request() {
        // Below Android M permissions are granted at install. The short-circuit keeps
        // checkSelfPermission, an M API, from running on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || allGranted()) {
            invoke(PermissionSuccess.class, requestCode);
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        // An existing fragment under the same tag is reused and re-pointed at this helper, so it
        // holds the latest request.
        PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Runs the add now so the fragment is attached before requestPermissions, which needs
            // an attached fragment.
            fm.executePendingTransactions();
        }
        fragment.setPermissionHelper(this);
        fragment.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts false so an empty result array, as after an interrupted request, counts as
        // failure; [GRANTED, DENIED] also fails.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        invoke(granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private boolean allGranted() {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void invoke(Class<? extends Annotation> type, int code) {
        // Calls the first matching method found and stops. getDeclaredMethods has no fixed order,
        // so two methods with the same code are not told apart. No match means no callback.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            int methodCode = annotation instanceof PermissionSuccess ? ((PermissionSuccess) annotation).requestCode()
                    : annotation instanceof PermissionFail ? ((PermissionFail) annotation).requestCode() : -1;
            if (methodCode == code) {
                try {
                    method.setAccessible(true);
                    method.invoke(listener);
                } catch (Exception e) {
                    // A method with parameters, or one that throws, surfaces as
                    // IllegalStateException.
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }
}
