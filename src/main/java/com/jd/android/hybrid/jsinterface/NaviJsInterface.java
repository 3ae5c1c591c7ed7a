/*
 * Drives the title bar from page script: button visibility, the title text, and the bar theme and
 * background. Every method except showNativeBarcodeScan moves its work to the UI thread before
 * touching the activity. configBtnSince610 and resetBtnSince610 both empty the activity's shared
 * naviBtnStates list and hand it back to updateStates. setNaviBackground checks naviIcon before
 * changing anything, then prefers an https image over a colour.
 */
package com.jd.android.hybrid.jsinterface;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jd.android.hybrid.NativeCapabilityHelper;
import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.webview.utils.Logger;
import com.jd.android.webview.web.IJsInterface;

import org.json.JSONObject;

/**
 * 标题栏js支持
 */
public final class NaviJsInterface implements IJsInterface {
    private final String TAG = NaviJsInterface.class.getSimpleName();
    private HybridActivity activity;

    public NaviJsInterface(HybridActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getName() {
        return "MobileNavi";
    }

    @JavascriptInterface
    public final void configBtn(final String config) {
        Logger.d(TAG, "configBtn:" + config);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The config string is passed on unparsed; the activity decides what it means.
                activity.configBtn(config);
            }
        });
    }

    /**
     * 入参不为空时隐藏返回、关闭、分享按钮并重置按钮状态
     */
    @JavascriptInterface
    public final void configBtnSince610(final String config) {
        Logger.d(TAG, "configBtnSince610:" + config);
        // Empty or null config returns before any UI work, so every button keeps its current
        // state.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setButtonBackVisibility(View.GONE);
                activity.setButtonCloseVisibility(View.GONE);
                activity.setButtonShareVisibility(View.GONE);
                // The same list object the activity owns is emptied and then passed back, so
                // updateStates receives zero entries.
                activity.naviBtnStates.clear();
                activity.updateStates(activity.naviBtnStates);
            }
        });
    }

    @JavascriptInterface
    public final void resetBtnSince610(final String config) {
        Logger.d(TAG, "resetBtnSince610:" + config);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Back and close are shown again and share stays hidden. Theme "1" with a white
                // background is the same result setNaviBackground gives for naviIcon "1" and
                // backgroundColor "#FFFFFF".
                activity.setButtonBackVisibility(View.VISIBLE);
                activity.setButtonCloseVisibility(View.VISIBLE);
                activity.setButtonShareVisibility(View.GONE);
                activity.naviBtnStates.clear();
                activity.updateStates(activity.naviBtnStates);
                activity.setAppBarTheme("1");
                // 恢复默认值为白色
                activity.setAppBarBackground(Color.WHITE);
            }
        });
    }

    @JavascriptInterface
    public final void setTitle(final String title) {
        Logger.d(TAG, "setTitle:" + title);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setTitleText(title);
            }
        });
    }

    @JavascriptInterface
    public final void operateGoBackBtn(final String params) {
        Logger.d(TAG, "operateGoBackBtn: " + params);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Back and close always change together. A missing isShow key means shown, so {}
                // shows both buttons and {"isShow":false} hides both. Malformed JSON throws inside
                // the try and is ignored, which leaves both buttons unchanged.
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    boolean isShow = jsonObject.optBoolean("isShow", true);
                    activity.setButtonBackVisibility(isShow ? View.VISIBLE : View.GONE);
                    activity.setButtonCloseVisibility(isShow ? View.VISIBLE : View.GONE);

                } catch (Throwable ignore) {
                }
            }
        });
    }

    /**
     * params：{
     * pic: ""//背景图片，https 地址时优先于 backgroundColor
     * backgroundColor: ""//背景颜色
     * naviIcon: ""//必填，值只能为 1 或 2
     * }
     */
    @JavascriptInterface
    public final void setNaviBackground(final String params) {
        Logger.d(TAG, "setNaviBackground: " + params);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(params);
                    String naviIcon = json.optString("naviIcon");
                    String backgroundColor = json.optString("backgroundColor");
                    String pic = json.optString("pic");
                    // Any naviIcon other than exactly "1" or "2", including a missing key, stops
                    // here before the theme or background changes.
                    if (!"1".equals(naviIcon) && !"2".equals(naviIcon)) {
                        Logger.d(TAG, "NaviIcon为必填字段，值只能为1或2，其他值无效");
                        return;
                    }
                    activity.setAppBarTheme(naviIcon);
                    int color;
                    // A pic whose scheme parses as https takes this branch even when
                    // backgroundColor is also set; the colour is only passed along. An http or
                    // empty pic falls through to the colour check.
                    if (pic != null && "https".equals(Uri.parse(pic).getScheme())) {
                        activity.setAppBarBackground(pic, backgroundColor);
                        return;
                    } else if (isValidColor(backgroundColor)) {
                        color = Color.parseColor(backgroundColor);
                        activity.setAppBarBackground(color);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //调起扫码
    @JavascriptInterface
    public final void showNativeBarcodeScan(String callback) {
        Logger.d(TAG, "showNativeBarcodeScan callback:" + callback);
        // Unlike the other methods here, this runs on the bridge thread without runOnUiThread. The
        // callback is stored before the scan starts, so the result of request 18 can be sent to
        // it.
        activity.jsBridgeEntity.scanCallback = callback;
        NativeCapabilityHelper.scan(activity, 18);
    }


    /**
     * 校验颜色值
     */
    private boolean isValidColor(String color) {
        // Null or empty input returns false without a message. Only a non-empty value that
        // Color.parseColor rejects, such as "red1", shows the toast.
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (Exception e) {
            Toast.makeText(activity, "颜色格式错误!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
