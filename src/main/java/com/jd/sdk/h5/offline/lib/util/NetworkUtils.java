/*
 * Classifies the current connection into a label such as "wifi", "4g" or "UNKNOW". getNetworkType
 * takes the application context from Bentley.getInstance() and builds a NetworkState through
 * buildNetworkState. buildNetworkState asks ConnectivityManager whether any network is connected
 * and which transport is active. For mobile, TelephonyManager then refines the label. Platform
 * calls are wrapped in catch-all blocks, so a missing service or network yields the default rather
 * than an exception.
 */
package com.jd.sdk.h5.offline.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jd.sdk.h5.offline.lib.Bentley;

public class NetworkUtils {
    /**
     * Returns a default NetworkState when the connectivity service is unavailable or no network is
     * CONNECTED; otherwise it returns one carrying the numeric type and the active network's extra
     * info.
     */
    private static NetworkState buildNetworkState(Context context) {
        NetworkState result = new NetworkState();
        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Throwable e) {
            cm = null;
        }

        if (cm == null) {
            return result;
        }

        if (!hasConnectedNetwork(cm)) {
            return result;
        }

        int type = getActiveNetworkType(cm);

        NetworkInfo activeInfo = null;

        try {
            activeInfo = cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            activeInfo = null;
        }
        String extra = getExtraInfo(activeInfo);

        result = new NetworkState(type, extra, context);
        return result;
    }

    /**
     * True as soon as any known network reports CONNECTED; a null array or an entry that throws
     * counts as not connected.
     */
    private static boolean hasConnectedNetwork(ConnectivityManager cm) {
        NetworkInfo[] infos = null;
        try {
            infos = cm.getAllNetworkInfo();
        } catch (Throwable e) {
            infos = null;
        }
        if (infos != null) {
            for (NetworkInfo info : infos) {
                boolean result = false;
                try {
                    result = (info.getState() == NetworkInfo.State.CONNECTED);
                } catch (Throwable e) {
                    result = false;
                }
                if (result) return true;
            }
        }
        return false;
    }

    // 0: none, 1: wifi, 2: mobile, 3: ethernet
    private static int getActiveNetworkType(ConnectivityManager cm) {
        int type = 0;
        NetworkInfo.State mobile = null;
        try {
            mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Throwable e) {
            mobile = null;
        }
        NetworkInfo.State wifi = null;
        try {
            wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (Throwable e) {
            wifi = null;
        }
        NetworkInfo.State ether = null;
        try {
            ether = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET).getState();
        } catch (Throwable e) {
            ether = null;
        }
        // Priority is wifi, then mobile, then ethernet, and CONNECTING counts as up; for example,
        // wifi CONNECTING with mobile CONNECTED yields 1. A transport whose NetworkInfo is null
        // throws inside its try and leaves that state null.
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            type = 1;
        } else if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
            type = 2;
        } else if (ether == NetworkInfo.State.CONNECTED || ether == NetworkInfo.State.CONNECTING) {
            type = 3;
        }
        return type;
    }

    /**
     * A null activeInfo throws inside the try and gives ""; otherwise the platform value is
     * returned as is.
     */
    private static String getExtraInfo(NetworkInfo activeInfo) {
        String apn = "";
        try {
            apn = activeInfo.getExtraInfo();
        } catch (Throwable e) {
            apn = "";
        }
        return apn;
    }

    public static String getNetworkType() {
        return getNetworkTypeName();
    }

    private static String getNetworkTypeName() {
        Context context = Bentley.getInstance().getApplication();

        if (context == null) {
            return "UNKNOW";
        }

        NetworkState networkState = buildNetworkState(context);
        // Type values come from getActiveNetworkType; 0 or any unmatched value falls through to
        // "UNKNOW".
        if (networkState.type == 1) {
            return "wifi";
        } else if (networkState.type == 2) {
            TelephonyManager tm = null;
            try {
                tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Throwable e) {
                tm = null;
            }
            if (tm == null) {
                return "UNKNOW";
            }
            int type = tm.getNetworkType();
            // Only EDGE, GPRS and CDMA map to "2g", LTE to "4g" and the value 20 to "5g"; every
            // other mobile subtype, including an unknown one, is labelled "3g".
            if (TelephonyManager.NETWORK_TYPE_EDGE == type || TelephonyManager.NETWORK_TYPE_GPRS == type
                    || TelephonyManager.NETWORK_TYPE_CDMA == type) {
                return "2g";
            } else if (TelephonyManager.NETWORK_TYPE_LTE == type) {
                return "4g";
            }  else if (20 == type) {
                return "5g";
            } else {
                return "3g";
            }
        } else if (networkState.type == 3) {
            return "enterNet";
        } else {
            return "UNKNOW";
        }
    }
}
