package com.jd.android.hybrid.jump;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jd.android.hybrid.json.JsonObjectWrapper;

import org.json.JSONObject;

/**
 * Turns an open-app link (scheme://host?params={"des":"...",...}) into a des-jump: the params
 * become the handler's bundle.
 */
public final class JumpHandler {

    /**
     * An open-app intent from outside (InterfaceActivity), which finishes when the jump fails.
     */
    public static void handleIntent(final Activity activity, Intent intent) {
        jump(activity, intent, false, new JumpCallback.Listener() {
            @Override
            public void onFail(String params) {
                activity.finish();
            }
        });
    }

    /**
     * A link opened from inside a hybrid page: an unknown des opens the fallback page.
     */
    public static void startJump(Activity activity, Intent intent) {
        jump(activity, intent, true, null);
    }

    private static void jump(Activity activity, Intent intent, boolean fromMInside, JumpCallback.Listener cb) {
        Uri uri = intent == null ? null : intent.getData();
        JSONObject params = uri == null ? null : JumpUtil.parseParams(intent.getStringExtra("params"), uri);
        if (params == null) {
            if (cb != null) {
                cb.onFail(null);
            }
            return;
        }
        Bundle bundle = JumpUtil.jsonToBundle(new JsonObjectWrapper(params));
        bundle.putString("params", params.toString());
        bundle.putBoolean("isFromMInside", fromMInside);
        JumpUtil.jump(bundle.getString("des"), activity, bundle, cb);
    }
}
