/*
 * Exposes two permission calls to React Native JavaScript, each acting on the activity that
 * ActivityTracker reports as current. getPermissionStatus checks one named permission and reports
 * Authorized, Denied or NoAsk through its success callback. requestPermission passes an array of
 * permission names to PermissionHelper2 and turns the boolean outcome into a call of either the
 * granted or the denied callback. When there is no current activity, each fails at once through
 * its error or denied callback.
 */
package com.weltetia.common.jdreactFramework.modules;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.weltetia.common.jdreactFramework.file.ActivityTracker;
import com.weltetia.common.jdreactFramework.file.LogUtil;
import com.weltetia.common.jdreactFramework.permission.PermissionHelper2;

public class JDReactPermissionModule extends ReactContextBaseJavaModule {


    private final static String TAG = "JDReactPermissionModule";

    public JDReactPermissionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by this exact name, so changing the string breaks every
        // script that calls it.
        return "JDReactPermissionModule";
    }

    /*******************接口文档****************************
     * getPermissionStatus
     *
     * @param params {"name":"android.permission.WRITE_CONTACTS"}
     * @param callback 成功的回调 返回结果分为Authorized 授权、Denied：未授权、NoAsk：不可以再次请求
     * @param errorCallback 失败的回调
     */
    @ReactMethod
    public void getPermissionStatus(ReadableMap params, Callback callback, Callback errorCallback) {
        Activity activity = ActivityTracker.getCurrentActivity();
        if(activity == null) {
            errorCallback.invoke();
        }else{
            WritableMap result = Arguments.createMap();
            // If params has no name key, the status lookup is skipped and the success callback
            // receives an empty map with no status entry.
            String permissionName = "";
            if(params.hasKey("name")) {
                permissionName = params.getString("name");
                int permissionCheckStatus = ContextCompat.checkSelfPermission(activity, permissionName);
                String status = "";
                if (permissionCheckStatus == PackageManager.PERMISSION_GRANTED) {
                    status = "Authorized";
                } else {
                    // A permission that is not granted and has no rationale to show maps to NoAsk.
                    // Android also returns false here for a permission that has never been
                    // requested, so such a permission reports NoAsk rather than Denied.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName)) {
                        status = "NoAsk";
                    } else {
                        status = "Denied";
                    }
                }

                result.putString("status", status);
            }

            if(callback != null)
                callback.invoke(result);
        }
    }

    @ReactMethod
    public void requestPermission(ReadableArray permissionNameArray, final Callback grantedCallback, final Callback deniedCallback) {
        Activity activity = ActivityTracker.getCurrentActivity();
        // A null or empty array, or no current activity, calls the denied callback with no
        // arguments, and nothing is requested.
        if (permissionNameArray == null || permissionNameArray.size() <= 0 || activity == null) {
            deniedCallback.invoke();
            return;
        }

        // PermissionHelper2 takes a String array, so the names are copied one by one in their
        // original order.
        String[] permissions = new String[permissionNameArray.size()];
        for (int index = 0; index < permissionNameArray.size(); index++) {
            permissions[index] = permissionNameArray.getString(index);
        }

        PermissionHelper2.request(activity, permissions, new PermissionHelper2.PermissionCallback() {
            @Override
            public void onResult(boolean result, String permission) {
                // Both onResult overloads reduce the outcome to a single boolean; the permission
                // name is only logged, and the per-permission grant codes are ignored.
                LogUtil.log(TAG, permission + result);

                if(result) {
                    grantedCallback.invoke();
                } else {
                    deniedCallback.invoke();
                }
            }

            @Override
            public void onResult(boolean result, String[] permission, int[] grantResult) {
                if(result) {
                    grantedCallback.invoke();
                } else {
                    deniedCallback.invoke();
                }
            }
        });
    }

}
