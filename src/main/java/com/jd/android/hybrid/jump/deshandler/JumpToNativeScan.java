/*
 * Starts the native scanner from a hybrid host. From an InterfaceActivity it first installs a
 * result callback and then scans with request code 38; the callback hands the scanned text to the
 * page's jumpToScanCallback through HybridManager's hybridActivity and then finishes the
 * InterfaceActivity. From a HybridActivity it scans with code 37 and sets no callback here.
 */
package com.jd.android.hybrid.jump.deshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jd.android.hybrid.NativeCapabilityHelper;
import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.hybrid.activity.IActivityResult;
import com.jd.android.hybrid.activity.InterfaceActivity;
import com.jd.android.hybrid.manager.HybridManager;
import com.jd.android.webview.utils.Logger;

import org.json.JSONObject;

/**
 * 到native扫码界面
 */

public class JumpToNativeScan extends BaseDesJump {

    private static final String TAG = "JumpToNativeScan";

    @Override
    public void forward(Context cxt, Bundle bundle) {
        Logger.d(TAG, "=====>" + cxt.getClass().getName());
        if (cxt instanceof Activity) {
            if (cxt instanceof InterfaceActivity) {
                ((InterfaceActivity) cxt).activityResult = new IActivityResult() {
                    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
                        if (null != data) {
                            // Only results for code 38 reach the page. finishInterfaceActivity
                            // still runs for any other code and for null data.
                            if (38 == requestCode) {
                                // The JS call is posted to the hybridActivity's UI thread, because
                                // the result callback may arrive on another thread.
                                HybridManager.getInstance().hybridActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // 扫码结果转义后回调前端js方法
                                        String scanResult = JSONObject.quote(String.valueOf(data.getStringExtra("scanResult")));
                                        HybridManager.getInstance().hybridActivity.getMFragment().loadJs("javascript:jumpToScanCallback(" + scanResult + ");");
                                    }
                                });
                            }
                        }
                        finishInterfaceActivity(cxt);
                    }
                };
                NativeCapabilityHelper.scan((Activity) cxt, 38);
            } else if (cxt instanceof HybridActivity) {
                NativeCapabilityHelper.scan((Activity) cxt, 37);
            }
        } else {
            Logger.e(TAG, "context is not Activity");
        }
    }

}
