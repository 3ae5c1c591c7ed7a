/*
 * Lets page script open the system phone-number picker. The callback name is stored on the
 * activity's jsBridgeEntity, so whatever handles the result of request code 20 can find it.
 */
package com.jd.android.hybrid.jsinterface;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.webview.utils.Logger;
import com.jd.android.webview.web.IJsInterface;

/**
 * 选择通讯录
 */
public class ContactsJsInterface implements IJsInterface {
    private static final String TAG = "a";
    private HybridActivity activity;

    public ContactsJsInterface(HybridActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getName() {
        return "AndroidContacts";
    }

    @JavascriptInterface
    public void callContacts(final String callback) {
        Logger.d(TAG, "callContacts");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is stored before the picker is launched, so it is already in place
                // when the result comes back.
                activity.jsBridgeEntity.contactsCallback = callback;
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("vnd.android.cursor.dir/phone_v2");
                // If no app can handle this pick intent, nothing is launched and this call
                // produces no result for request 20.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivityForResult(intent, 20);
                }
            }
        });

    }
}
