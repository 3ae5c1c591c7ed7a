/*
 * Static helpers that read device and app attributes for the hybrid layer: the network type, a
 * device identifier, the app's version code and name, and basic phone info. The version code and
 * name are cached in static fields after a successful package lookup, so later calls skip the
 * package manager.
 */
package com.jd.android.hybrid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jd.android.webview.provider.IWebViewProvider;
import com.jd.android.webview.provider.ProviderManager;
import com.jd.android.webview.utils.NetUtils;
import com.weltetia.sdk.uuid.UuidConfig;
import com.weltetia.sdk.uuid.UuidProvider;

/**
 * 原生数据辅助类
 */
public class NativeAttributeHelper {
    private static String versionName; //app版本名称
    /**
     * -1 means "not read yet". A failed lookup leaves it at -1, so the next call tries again.
     */
    private static int versionCode = -1; //app版本号

    /**
     * 获取当前网络状态
     */
    public static String getNetworkType(Context mContext) {
        return NetUtils.getNetworkType(mContext);
    }


    /**
     * 获取设备UUID
     */
    public static String getUUID(Context mContext) {
        // Reads the identifier with IMEI, MAC, Android ID and serial reads all switched off.
        return UuidProvider.readUuid(new UuidConfig.Builder().setContext(mContext).setReadImei(false).setReadMac(false).setReadAndroidId(false).setReadSerial(false).build());
    }

    /**
     * 获取版本号.<br>
     * 例如:55
     */
    public static int getVersionCode(Context mContext) {
        if (-1 == versionCode) {
            PackageInfo pi = getPackageInfo(mContext);
            versionCode = null != pi ? pi.versionCode : -1;
        }
        return versionCode;
    }

    /**
     * 获取版本名称.<br>
     * 例如:5.5.0
     */
    public static String getVersionName(Context mContext) {
        // An empty string also counts as "not read", so a lookup that failed and cached "" is
        // retried on the next call.
        if (TextUtils.isEmpty(versionName)) {
            PackageInfo pi = getPackageInfo(mContext);
            versionName = null != pi ? pi.versionName : "";
        }
        return versionName;
    }

    /**
     * Any exception from the package manager yields null, which the callers turn into -1 or "".
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
        }
        return null;
    }


    public static String getPhoneBasicInfo(Context context) {
        // Delegates to whatever IWebViewProvider implementation ProviderManager returns for that
        // interface.
        IWebViewProvider mIWebViewProvider = ProviderManager.instanceOf(IWebViewProvider.class);
        return mIWebViewProvider.getPhoneBasicInfo();
    }
}
