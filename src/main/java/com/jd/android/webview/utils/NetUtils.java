/*
 * Reports the device's connection state through static helpers that read ConnectivityManager and
 * TelephonyManager via ManagerHelper, whose wrappers turn service failures into null or -1 instead
 * of exceptions. getNetType checks isNetworkAvailable first, then folds Wi-Fi and mobile state
 * into a summary code (0 none, 1 Wi-Fi, 2 mobile). It stores that code in the shared static
 * currentNetType and wraps it in a NetworkState. getNetworkType, isWifi and is3GOr2GNetwork all
 * start from that NetworkState; getNetworkType refines the mobile case into a generation label.
 * Building a NetworkState with arguments also fills a static NetworkDetail the first time.
 */
package com.jd.android.webview.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jd.android.webview.WebSdk;

public class NetUtils {
    /**
     * Last summary code written by getNetType; it is only updated when a network is available, so
     * after connectivity is lost it keeps the previous value.
     */
    public static int currentNetType = 0;
    public static final String NETWORK_TYPE_WIFI = "wifi";
    public static final String NETWORK_TYPE_2G = "2g";
    public static final String NETWORK_TYPE_3G = "3g";
    public static final String NETWORK_TYPE_4G = "4g";
    public static final String NETWORK_TYPE_5G = "5g";
    public static final String NETWORK_TYPE_UNKNOWN = "UNKNOWN";

    public static String getExtraInfo(NetworkInfo activeNetInfo) {
        // A null NetworkInfo yields an empty string rather than a null reference.
        return activeNetInfo == null ? "" : activeNetInfo.getExtraInfo();
    }

    public static NetworkState getNetType() {
        return getNetType(WebSdk.getApp());
    }

    /**
     * 获取网络类型
     */
    public static NetworkState getNetType(Context context) {
        // The no-argument NetworkState has type 0 and a null extraInfo, so callers see summary
        // code 0 when no network is available.
        NetworkState networkState = new NetworkState();
        if (!isNetworkAvailable()) {
            return networkState;
        }
        // The ConnectivityManager here comes from WebSdk.getApp(), the same context
        // isNetworkAvailable uses.
        ConnectivityManager connectivityManager = ManagerHelper.getConnectivityManager(WebSdk.getApp());
        // The shared static currentNetType is overwritten before the result is built, so other
        // readers of that field see the latest summary code.
        currentNetType = getSummaryType(connectivityManager);
        NetworkInfo info = ManagerHelper.getActiveNetworkInfo(connectivityManager);
        return new NetworkState(currentNetType, getExtraInfo(info));
    }

    public static String getNetworkType() {
        return getNetworkType(WebSdk.getApp());
    }

    /**
     * 获得网络连接类型名，wifi,2g，3g。如果获取不到那么返回"UNKNOWN"
     */
    public static String getNetworkType(Context context) {
        NetworkState netType = getNetType(context);
        // Compares against the summary code from getSummaryType, not a ConnectivityManager type:
        // Wi-Fi is summary 1, which equals the value of ConnectivityManager.TYPE_WIFI, and 2 means
        // mobile. Example: Wi-Fi connecting while mobile is connected gives summary 1 and returns
        // "wifi".
        if (netType.type == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_TYPE_WIFI;
        } else if (netType.type == 2) {
            TelephonyManager telephonyManager = ManagerHelper.getTelephonyManager(context);
            if (telephonyManager == null) {
                //获取服务出现异常的情况
                return NETWORK_TYPE_UNKNOWN;
            }
            // getTelephonyNetworkType returns -1 when reading the type fails, which falls to the
            // default branch and yields "UNKNOWN".
            switch (ManagerHelper.getTelephonyNetworkType(telephonyManager)) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return NETWORK_TYPE_3G;
                case TelephonyManager.NETWORK_TYPE_LTE: //4G lte
                // IWLAN is counted together with LTE as 4G.
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NETWORK_TYPE_4G;
                case TelephonyManager.NETWORK_TYPE_NR: //5G
                    return NETWORK_TYPE_5G;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return NETWORK_TYPE_2G;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return NETWORK_TYPE_UNKNOWN;
            }
        }
        // Reached for summary code 0, meaning neither Wi-Fi nor mobile is connected or connecting.
        return NETWORK_TYPE_UNKNOWN;
    }

    /**
     * 返回混合网络类型， 0为无网络，1位wifi，2为移动联网
     */
    public static int getSummaryType(ConnectivityManager connectivityManager) {
        // getNetworkInfo returns null when the manager is missing or the lookup throws, and a null
        // NetworkInfo leaves its state null, which matches neither branch below.
        NetworkInfo mobile = ManagerHelper.getNetworkInfo(connectivityManager, ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobileState = mobile != null ? mobile.getState() : null;
        NetworkInfo wifi = ManagerHelper.getNetworkInfo(connectivityManager, ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State wifiState = wifi != null ? wifi.getState() : null;
        // Wi-Fi is tested first, so when both radios are connected or connecting the result is 1;
        // CONNECTING counts the same as CONNECTED.
        if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
            return 1;
        } else if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
            return 2;
        }
        return 0;
    }

    /**
     * 当前是否为移动网络
     */
    public static boolean is3GOr2GNetwork() {
        NetworkState networkState = getNetType();
        // True for any mobile summary whatever its generation, so an LTE or 5G link also returns
        // true; only getNetworkType tells generations apart.
        return networkState.type == 2;
    }

    /**
     * 判断是否有网络连接
     */
    public static boolean isNetworkAvailable() {
        try {
            Context context = WebSdk.getApp();
            ConnectivityManager connect = ManagerHelper.getConnectivityManager(context);
            if (connect == null) {
                return false;
            }
            NetworkInfo activeNetwork = ManagerHelper.getActiveNetworkInfo(connect);
            // isConnectedOrConnecting counts a link still being set up as available, which matches
            // the CONNECTING handling in getSummaryType.
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        } catch (Throwable e) {
            // Any Throwable from the lookups is printed and reported as no network.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断wifi是否连接
     */
    public static boolean isWifi() {
        NetworkState networkState = getNetType();
        // Compares summary code 1 with the value of TYPE_WIFI, as getNetworkType does.
        return networkState.type == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Snapshot of the summary code and the active network's extra info; the no-argument form keeps
     * type 0 and skips loading detail.
     */
    public static final class NetworkState {
        /**
         * Package-private so NetUtils reads it directly; holds the summary code 0, 1 or 2, not a
         * ConnectivityManager type.
         */
        int type = 0;
        private String extraInfo;
        /**
         * Static, so every NetworkState shares one NetworkDetail, filled the first time the
         * two-argument constructor runs.
         */
        private static NetworkDetail detail;

        public NetworkState(int type, String extraInfo) {
            this.type = type;
            this.extraInfo = extraInfo;
            loadDetail();
        }

        public NetworkState() {
        }

        private synchronized void loadDetail() {
            // Once detail is non-null the method returns at once, so telephony values are read
            // only once and never refreshed. If the TelephonyManager is missing on that first
            // call, detail stays an empty NetworkDetail with null fields and is not retried.
            if (detail == null) {
                detail = new NetworkDetail();
            } else {
                return;
            }
            TelephonyManager telManager = ManagerHelper.getTelephonyManager(WebSdk.getApp());
            if (telManager == null) {
                return;
            }
            try {
                detail = new NetworkDetail();
                detail.simState = telManager.getSimState();
                detail.operatorName = telManager.getNetworkOperatorName();
                detail.operatorCode = telManager.getNetworkOperator();
                // networkTypeCode keeps the raw type as text even when the name below falls to
                // "UNKNOWN"; for example, LTE gets a code but the name "UNKNOWN", since only the
                // 2G and 3G types are listed.
                int networkType = telManager.getNetworkType();
                detail.networkTypeCode = String.valueOf(networkType);
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        detail.networkTypeName = "CDMA";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        detail.networkTypeName = "EDGE";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        detail.networkTypeName = "CDMA - EvDo rev. 0";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        detail.networkTypeName = "CDMA - EvDo rev. A";
                        break;

                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        detail.networkTypeName = "GPRS";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        detail.networkTypeName = "HSDPA";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        detail.networkTypeName = "HSPA";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        detail.networkTypeName = "HSUPA";
                        break;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        detail.networkTypeName = "UMTS";
                        break;

                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        detail.networkTypeName = "CDMA - 1xRTT";
                        break;

                    default:
                        detail.networkTypeName = "UNKNOWN";
                        break;
                }
            } catch (Throwable e) {
                // A failure partway through leaves detail holding only the fields set before the
                // throw.
                e.printStackTrace();
            }
        }
    }

    /**
     * Public fields filled by loadDetail; they all stay null when telephony data could not be
     * read.
     */
    public static final class NetworkDetail {
        /**
         * @see TelephonyManager
         */
        public String networkTypeCode;

        public String networkTypeName;
        public String operatorCode;

        public String operatorName;
        /**
         * @see TelephonyManager#getSimState()
         */
        public Integer simState;
    }

    /**
     * 该类将各个manager中的方法加了一层防护，该类中的方法不会抛出异常，如果服务不存在，那么将返回null
     */
    public final static class ManagerHelper {
        /**
         * Returns -1 both for a null manager and when getNetworkType throws, so callers cannot
         * tell these apart; -1 matches none of the TelephonyManager constants in getNetworkType's
         * switch.
         */
        public static int getTelephonyNetworkType(TelephonyManager telephonyManager) {
            if (telephonyManager == null) {
                return -1;
            }
            int networkType = -1;
            try {
                networkType = telephonyManager.getNetworkType();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return networkType;
        }

        /**
         * 该方法用来获取{@link ConnectivityManager},如果获取失败，那么返回null
         */
        public static ConnectivityManager getConnectivityManager(Context context) {
            ConnectivityManager connectivityManager;
            try {
                // A null context throws inside the try and so also yields null.
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                connectivityManager = null;
                e.printStackTrace();
            }
            return connectivityManager;
        }

        public static NetworkInfo getActiveNetworkInfo(ConnectivityManager connectivityManager) {
            if (connectivityManager == null) {
                return null;
            }
            NetworkInfo networkInfo = null;
            try {
                // A null manager and a thrown exception both give null, the same result as having
                // no active network.
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return networkInfo;
        }

        /**
         * anInt is a ConnectivityManager network type such as TYPE_MOBILE or TYPE_WIFI, which is
         * how getSummaryType calls it.
         */
        public static NetworkInfo getNetworkInfo(ConnectivityManager connectivityManager, int anInt) {
            if (connectivityManager == null) {
                return null;
            }
            NetworkInfo networkInfo = null;
            try {
                networkInfo = connectivityManager.getNetworkInfo(anInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return networkInfo;
        }

        public static TelephonyManager getTelephonyManager(Context context) {
            TelephonyManager telephonyManager;
            try {
                // As in getConnectivityManager, any exception becomes null, and callers check for
                // null before use.
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                telephonyManager = null;
                e.printStackTrace();
            }
            return telephonyManager;
        }
    }
}
