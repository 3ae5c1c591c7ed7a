/*
 * Reads app and device facts through the application held by AppHolder: version name and code, a
 * device identifier, default display size, plus a byte-to-hex helper. Version lookups share
 * getPackageInfo2, which returns null on any exception, and cache results in static fields. The
 * screen methods log failures through DebugLog and return 0.
 */
package com.weltetia.device.info;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.weltetia.common.jdreactFramework.AppHolder;

public class DeviceInfo {

    private static String cachedVersionName;
    private static int cachedVersionCode;

    final static String TAG = "a";

    //VersionName
    public static String getVersionName() {
        // A failed lookup caches "", so the next call retries.
        if (TextUtils.isEmpty(cachedVersionName)) {
            PackageInfo packageInfo = getPackageInfo2();
            cachedVersionName = packageInfo == null ? "" : packageInfo.versionName;
        }
        return cachedVersionName;
    }

    //VersionCode
    public static int getVersionCode() {
        // A failed lookup or a real versionCode of 0 leaves the cache at 0, so each call queries
        // again.
        if (cachedVersionCode == 0) {
            PackageInfo packageInfo = getPackageInfo2();
            cachedVersionCode = packageInfo == null ? 0 : packageInfo.versionCode;
        }
        return cachedVersionCode;
    }

    //PackageInfo
    public static PackageInfo getPackageInfo2() {
        try {
            Application application = AppHolder.getInstance().getApplication();
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            return packageInfo;
        } catch (Exception e) {
            return null;
        }
    }

    //Device id: Android id and serial number
    public static String getDeviceId() {
        String androidId = Settings.Secure.getString(AppHolder.getInstance().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Format is ANDROID_ID, a hyphen, then the serial; a null ANDROID_ID becomes the text
        // "null".
        return androidId + "-" + Build.SERIAL;
    }

    //Screen Width
    public static int getScreenWidth() {
        try {
            WindowManager windowManager = (WindowManager) AppHolder.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
            return windowManager.getDefaultDisplay().getWidth();
        } catch (Exception e) {
            DebugLog.logError(TAG, e.toString());
        }
        return 0;
    }

    //Screen height
    public static int getScreenHeight() {
        try {
            WindowManager windowManager = (WindowManager) AppHolder.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
            return windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DebugLog.logError(TAG, e.toString());
        }
        return 0;
    }

    public static String bytesToHex(byte[] bs) {
        if (bs == null || bs.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bs) {
            // Masking maps the signed byte to 0–255, so -1 becomes 255 ("ff").
            int bVar = (b & 0xff);
            // Values below 16 give one hex digit, so pad: 0x0A becomes "0a".
            if (bVar < 0x10) {
                sb.append(0);
            }
            sb.append(Integer.toHexString(bVar));
        }
        // Uppercased, so {0x0A, 0xFF} yields "0AFF".
        return sb.toString().toUpperCase();
    }
}
