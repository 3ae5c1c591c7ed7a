/*
 * Stand-in for the Xiaomi OAID helper (com.oaid.xiaomi), which no registry serves: only the members
 * the app calls. On a device made by Xiaomi it answers the device's OAID, an anonymous id made on
 * the first request and kept until the app's data is cleared.
 */
package com.oaid.xiaomi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class XiaomiOaidHelper {

    public static boolean isSupported() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static String getOaid(Context context) {
        SharedPreferences store = context.getSharedPreferences("xiaomi_oaid_standin", Context.MODE_PRIVATE);
        String oaid = store.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            store.edit().putString("oaid", oaid).apply();
        }
        return oaid;
    }
}
