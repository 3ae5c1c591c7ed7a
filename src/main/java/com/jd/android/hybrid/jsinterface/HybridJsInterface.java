/*
 * Lets a hybrid page, through the object named "JDHybrid", set what the title bar's share button
 * does. Both bridge methods post to the UI thread before touching the activity's jsBridgeEntity
 * and share button. setShareInfo stores the share fields and wraps the page's callback name in a
 * ShareUtil.ShareListener. Each listener event goes through answer, which calls back into the page
 * with a javascript: URL loaded by the activity's fragment. setShareBtn stores only a callback
 * name, in jsBridgeEntity.url, and passes it on to the button.
 */
package com.jd.android.hybrid.jsinterface;

import android.view.View;
import android.webkit.JavascriptInterface;

import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.hybrid.json.JsonParser;
import com.jd.android.webview.utils.Logger;
import com.jd.android.webview.web.IJsInterface;
import com.weltetia.common.share.ShareParams;
import com.weltetia.common.utils.ShareUtil;

import org.json.JSONObject;

/**
 * What the title bar's share button shares: the page's share info (the native share, answered
 * through its callback) or the page's own share function.
 */
public final class HybridJsInterface implements IJsInterface {
    private static final String TAG = "HybridJsInterface";
    private final HybridActivity activity;

    public HybridJsInterface(HybridActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getName() {
        // The page script reaches this object under this name.
        return "JDHybrid";
    }

    /**
     * {title, content, url, img, channel, callback}: shows the share button; callback(
     * '{"result":"complete|cancel|error","channel":...}') answers how the share ended.
     */
    @JavascriptInterface
    public void setShareInfo(final String params) {
        Logger.d(TAG, "setShareInfo:" + params);
        // JavascriptInterface methods run off the main thread, so the activity's view and share
        // state are only changed from the posted Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bad or empty JSON parses to an empty object, so every optString below yields ""
                // instead of failing.
                JSONObject json = JsonParser.parse(params);
                ShareParams shareParams = new ShareParams(json.optString("title"), json.optString("content"),
                        json.optString("url"), json.optString("img"));
                shareParams.setChannel(json.optString("channel"));
                activity.jsBridgeEntity.params = shareParams;
                // The image URL and content are kept both inside ShareParams and as separate
                // fields of the entity.
                activity.jsBridgeEntity.imageUrl = json.optString("img");
                activity.jsBridgeEntity.text = json.optString("content");
                final String callback = json.optString("callback");
                // An empty callback name leaves no listener, so the page is never told how the
                // share ended.
                activity.jsBridgeEntity.shareCallback = callback.isEmpty() ? null : new ShareUtil.ShareListener() {
                    @Override
                    public void onComplete(String channel) {
                        answer(callback, "complete", channel);
                    }

                    @Override
                    public void onCancel(String channel) {
                        answer(callback, "cancel", channel);
                    }

                    @Override
                    public void onError(String channel, String message) {
                        // The error message is dropped; the page learns only the result and the
                        // channel.
                        answer(callback, "error", channel);
                    }
                };
                activity.jsBridgeEntity.visible = true;
                activity.setButtonShareVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the share button calling the page's callback('') instead of the native share.
     */
    @JavascriptInterface
    public void setShareBtn(final String callback) {
        Logger.d(TAG, "setShareBtn:" + callback);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The url field holds the callback name here, not a page address.
                activity.jsBridgeEntity.url = callback;
                activity.jsBridgeEntity.visible = true;
                activity.setButtonShareVisibility(View.VISIBLE, callback);
            }
        });
    }

    /**
     * For callback "onShare", result "complete" and channel "wx", this loads
     * javascript:onShare('{"result":"complete","channel":"wx"}'). The page receives the JSON as a
     * string. If put fails, the exception is ignored and whatever the object holds so far is sent.
     */
    private void answer(String callback, String result, String channel) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result).put("channel", channel);
        } catch (Exception ignored) {
        }
        activity.getMFragment().loadJs("javascript:" + callback + "('" + json + "');");
    }
}
