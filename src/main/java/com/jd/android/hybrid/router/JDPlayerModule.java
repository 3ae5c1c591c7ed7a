/*
 * Router module that plays a video. show forwards to showPlayer, which reads videoUrl, imageUrl
 * and exitOnEnd from the JSON and passes them to NativeCapabilityHelper.playVideo.
 */
package com.jd.android.hybrid.router;

import android.content.Context;

import com.jd.android.hybrid.NativeCapabilityHelper;
import com.jd.android.webview.utils.Logger;

import org.json.JSONObject;

public class JDPlayerModule implements IModule{
    private static final String TAG = "JDPlayerModule";
    @Override
    public void show(Context context, JSONObject p) {
        showPlayer(context,p);
    }

    public void showPlayer(Context context, JSONObject jsonParam) {
        Logger.d(TAG, "showPlayer :" + jsonParam);
        // A null context or null parameter object is logged, and the method returns without
        // playing anything.
        if (context == null || jsonParam == null) {
            Logger.d(TAG, "error: context is null or jsonParam is null!");
            return;
        }
        // Each missing value defaults to an empty string, so playVideo never receives null for
        // these three arguments.
        String videoUrl = jsonParam.optString("videoUrl", "");
        String imageUrl = jsonParam.optString("imageUrl", "");
        String exitOnEnd = jsonParam.optString("exitOnEnd", "");
        jsonParam.optString("from", "");
        jsonParam.optString("skuID", "");
        jsonParam.optString("videoId", "");
        NativeCapabilityHelper.playVideo(context, videoUrl, imageUrl,exitOnEnd);
    }
}
