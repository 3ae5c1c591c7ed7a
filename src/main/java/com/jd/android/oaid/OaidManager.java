/*
 * Singleton that obtains the device OAID by manufacturer and reports it through a callback. The
 * value is cached in one shared OaidInfo and written to PreferenceStore. On Huawei devices the HMS
 * advertising ID client is queried on a background AsyncTask, and the result is delivered in
 * onPostExecute. On Xiaomi devices a helper is read synchronously when it reports support. Other
 * devices get the current info straight away. Every callback receives the same info object, so a
 * later call sees what an earlier call stored.
 */
package com.jd.android.oaid;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.weltetia.sdk.log.LogFacade;
import com.oaid.xiaomi.XiaomiOaidHelper;

import java.io.IOException;

public class OaidManager {

    private static OaidManager instance;

    private OaidInfo info = new OaidInfo();

    private OaidManager() {

    }

    public static OaidManager getInstance() {
        if (instance == null) {
            synchronized (OaidManager.class) {
                if (instance == null) {
                    instance = new OaidManager();
                }
            }
        }
        return instance;
    }

    private void saveOaid(Context context, String oaid) {
        // An empty id leaves info unchanged, so supported stays false unless an earlier call
        // succeeded.
        if (!(TextUtils.isEmpty(oaid))) {
            this.info.setSupported(true);
            this.info.setOaid(oaid);
            // PreferenceStore is initialised with the context before every write.
            PreferenceStore.init(context);
            PreferenceStore.putString("sp-last-oaid", oaid);
        }
    }

    public void requestOaid(final Context context, OaidCallback callback) {
        // A null callback returns before any lookup, so nothing is fetched or saved.
        if (callback == null) return;
        // The manufacturer is matched exactly and case-sensitively against "HUAWEI" and "Xiaomi".
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            new AsyncTask() {
                private String fetchOaid() {
                    try {
                        AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        return (advertisingIdInfo != null) ? advertisingIdInfo.getId() : "";
                    } catch (IOException e) {
                        LogFacade.warn("BaseInfo SDK", "getAdvertisingIdInfo Exception: " + e.toString());
                        return "";
                    } catch (Throwable e) {
                        LogFacade.warn("BaseInfo SDK", "getAdvertisingIdInfo Throwable: " + e.toString());
                        return "";
                    }
                }

                @Override
                protected final Object doInBackground(Object[] params) {
                    return fetchOaid();
                }

                @Override
                protected final void onPostExecute(Object result) {
                    // Runs on the main thread: the id is saved first, then the callback gets the
                    // updated info.
                    String oaid = (String) result;
                    saveOaid(context, oaid);
                    callback.onResult(info);
                }
            }.execute(new Void[0]);
        } else if (Build.MANUFACTURER.equals("Xiaomi")) {
            if (XiaomiOaidHelper.isSupported()) {
                // On this path the lookup runs on the caller's thread before the callback fires.
                this.saveOaid(context, XiaomiOaidHelper.getOaid(context));
            }
            callback.onResult(this.info);
        } else {
            callback.onResult(this.info);
        }
    }
}
