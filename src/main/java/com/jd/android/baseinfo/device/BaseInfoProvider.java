/*
 * Reads app, build, device and system-state values through static getters grouped in four nested
 * classes. The getters draw on Build constants, system services, the package manager, a hidden
 * system property and /proc or /sys files. Nothing is cached, so each call queries afresh and no
 * call order is needed. Three private helpers are shared: readLine for file reads, telephony for
 * the TelephonyManager and memoryInfo for a filled MemoryInfo. Most getters catch their failures
 * and return "", -1 or false. The SystemState operator, memory and storage getters have no such
 * catch.
 */
package com.jd.android.baseinfo.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.content.res.Resources;
import android.webkit.WebSettings;

import com.jd.android.baseinfo.device.log.BaseInfoLogger;
import com.weltetia.device.info.DeviceInfo;
import com.weltetia.sdk.e.interceptor.AndroidIdInterceptor;
import com.weltetia.sdk.e.interceptor.WifiMacInterceptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The BaseInfo SDK: app, build, device and system-state values read from Android. Values that need
 * a permission the app lacks, or that the device does not give, are "" (or -1 / false).
 */
public class BaseInfoProvider {
    /**
     * Tag used only by readLine's failure log.
     */
    private static final String TAG = "BaseInfo";

    /**
     * With a null prefix, returns the first line of the file, trimmed. Otherwise returns the text
     * after the first colon of the first line that starts with prefix; "Serial : 00ab" gives
     * "00ab". A matching line with no colon gives the whole line, because indexOf returns -1 and
     * substring(0) follows. A missing file, an empty file, no matching line or any read error
     * gives "".
     */
    private static String readLine(String path, String prefix) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (prefix == null) {
                    return line.trim();
                }
                if (line.startsWith(prefix)) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            // The log goes through BaseInfoLogger, which drops it while debug is off.
            BaseInfoLogger.log(TAG, "cannot read " + path);
        }
        return "";
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Each call fills a new MemoryInfo, so getUsedMemory's total and available values come from
     * the same snapshot.
     */
    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static class App {

        /**
         * An unknown package gives a blank PackageInfo instead of an exception. Its install times
         * are then 0 and its signatures null, which getSignature turns into "".
         */
        private static PackageInfo packageInfo(Context context, int flags) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
            } catch (PackageManager.NameNotFoundException e) {
                return new PackageInfo();
            }
        }

        public static String getAppName(Context context) {
            return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }

        public static String getPackageName(Context context) {
            return context.getPackageName();
        }

        public static long getFirstInstallTime(Context context) {
            return packageInfo(context, 0).firstInstallTime;
        }

        public static long getLastUpdateTime(Context context) {
            return packageInfo(context, 0).lastUpdateTime;
        }

        /**
         * The SHA-1 of the first signing certificate, in hex; "" for none.
         */
        @SuppressWarnings("deprecation")
        public static String getSignature(Context context) {
            // The GET_SIGNATURES flag is what fills the signatures field.
            Signature[] signatures = packageInfo(context, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            try {
                // Only the first certificate is hashed, so an app with several signers yields one
                // hash. The catch also covers a runtime without SHA-1.
                return DeviceInfo.bytesToHex(MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray()));
            } catch (Exception e) {
                return "";
            }
        }
    }

    public static class BuildInfo {

        public static String getBrand() {
            return Build.BRAND;
        }

        public static String getModel() {
            return Build.MODEL;
        }

        public static String getManufacturer() {
            return Build.MANUFACTURER;
        }

        public static String getOsVersion() {
            return Build.VERSION.RELEASE;
        }

        public static String getBuildId() {
            return Build.ID;
        }

        public static int getSdkInt() {
            return Build.VERSION.SDK_INT;
        }

        public static String getOsName() {
            return "Android";
        }

        public static String getOsVersionType() {
            return Build.TYPE;
        }
    }

    public static class Device {
        /**
         * The permissions that hasPermission's int names.
         */
        public static final int PERMISSION_PHONE_STATE = 0;
        /**
         * These constants are indices into PERMISSIONS, so their values must follow that array's
         * order.
         */
        public static final int PERMISSION_WIFI_STATE = 1;
        public static final int PERMISSION_LOCATION = 2;
        private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION};

        public static boolean hasPermission(Context context, int permission) {
            // An index outside 0..2 returns false before the array is read. The grant is checked
            // for this process's own pid and uid.
            return permission >= 0 && permission < PERMISSIONS.length
                    && context.checkPermission(PERMISSIONS[permission], android.os.Process.myPid(),
                    android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        }

        public static String getMacAddress(Context context) {
            // Same call as getWifiMac, so both getters always return the same value.
            return WifiMacInterceptor.getMacAddress2(context);
        }

        public static String getWifiMac(Context context) {
            return WifiMacInterceptor.getMacAddress2(context);
        }

        public static String getAndroidId(Context context) {
            return AndroidIdInterceptor.getAndroidId(context);
        }

        public static boolean isRooted(Context context) {
            // Looks for an su binary in five directories and returns true on the first one found.
            for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/"}) {
                if (new File(dir + "su").exists()) {
                    return true;
                }
            }
            // With no su found, a build signed with test keys still counts as rooted; a null TAGS
            // gives false.
            return Build.TAGS != null && Build.TAGS.contains("test-keys");
        }

        public static boolean isEmulator(Context context) {
            // Any single match is enough: an emulator-like fingerprint or model, or the goldfish
            // or ranchu hardware name.
            return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                    || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                    || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
        }

        public static boolean isDeviceSecure(Context context) {
            KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // A device without a keyguard service reports false.
            return keyguard != null && keyguard.isDeviceSecure();
        }

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public static String getSerialNumber(Context context) {
            try {
                // From API 26 the serial comes from Build.getSerial(), which needs the phone-state
                // permission; a denial throws SecurityException and gives "".
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            } catch (SecurityException e) {
                return "";
            }
        }

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public static String getBluetoothAddress(Context context) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                return adapter == null ? "" : adapter.getAddress();
            } catch (SecurityException e) {
                return "";
            }
        }

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public static String getSubscriberId(Context context) {
            try {
                // The permission is checked first so the TelephonyManager call is skipped without
                // it; a SecurityException raised anyway still gives "".
                return hasPermission(context, PERMISSION_PHONE_STATE) ? telephony(context).getSubscriberId() : "";
            } catch (SecurityException e) {
                return "";
            }
        }

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public static String getImei(Context context) {
            try {
                return hasPermission(context, PERMISSION_PHONE_STATE) ? telephony(context).getDeviceId() : "";
            } catch (SecurityException e) {
                return "";
            }
        }

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public static String getSimSerialNo(Context context) {
            try {
                return hasPermission(context, PERMISSION_PHONE_STATE) ? telephony(context).getSimSerialNumber() : "";
            } catch (SecurityException e) {
                return "";
            }
        }

        public static String getUserAgent(Context context) {
            try {
                // If the WebView user agent cannot be read, falls back to the http.agent system
                // property, or "" when that is unset.
                return WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                return System.getProperty("http.agent", "");
            }
        }

        public static long getFreeRam(Context context) {
            return memoryInfo(context).availMem;
        }

        public static long getFreeStorage(Context context) {
            // Bytes free to this app on the data partition.
            return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
        }

        public static String getCpuAbi() {
            // The first entry is the most preferred ABI; an empty list gives "".
            return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        }

        public static String getHardware() {
            return Build.HARDWARE;
        }

        public static String getProduct() {
            return Build.PRODUCT;
        }

        public static String getDevice() {
            return Build.DEVICE;
        }

        public static String getBoard() {
            return Build.BOARD;
        }

        /**
         * The system property ro.board.platform (the SoC platform), "" where it is not set.
         */
        public static String getBoardPlatform() {
            try {
                // android.os.SystemProperties is not public API, so it is reached by reflection.
                // Any failure to find or call it gives "".
                return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                        .invoke(null, "ro.board.platform");
            } catch (Exception e) {
                return "";
            }
        }

        public static String getRadioVersion() {
            return Build.getRadioVersion();
        }

        public static String getBootloader() {
            return Build.BOOTLOADER;
        }

        public static String getBuildTags() {
            return Build.TAGS;
        }

        public static String[] getSupportedAbis() {
            return Build.SUPPORTED_ABIS;
        }

        public static String getBootId() {
            // The first line of boot_id, which the kernel sets anew on each boot.
            return readLine("/proc/sys/kernel/random/boot_id", null);
        }

        public static String getKernelVersion() {
            return System.getProperty("os.version", "");
        }

        public static String getFingerprint() {
            return Build.FINGERPRINT;
        }

        public static String getCpuSerialNo() {
            // Takes the value after the colon on the first "Serial" line of cpuinfo, or "" where
            // there is none.
            return readLine("/proc/cpuinfo", "Serial");
        }

        public static int getCpuNum() {
            return Runtime.getRuntime().availableProcessors();
        }

        /**
         * The highest frequency of cpu0 in kHz, "" where the kernel does not give it.
         */
        public static String getCpuMaxFreq() {
            return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", null);
        }

        /**
         * The card identification register of the first MMC/SD card, "" without one.
         */
        public static String getSdCardId() {
            return readLine("/sys/block/mmcblk0/device/cid", null);
        }

        public static String getDisplayInfo() {
            return Resources.getSystem().getDisplayMetrics().toString();
        }

        public static int getDensityDpi() {
            return Resources.getSystem().getDisplayMetrics().densityDpi;
        }

        public static String getScreenSize() {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            // Width comes first, e.g. 1080 by 2340 gives "1080x2340".
            return metrics.widthPixels + "x" + metrics.heightPixels;
        }

        public static String getHostName() {
            return Build.HOST;
        }

        public static String getLanguage() {
            return Locale.getDefault().getLanguage();
        }

        public static String getCountry() {
            return Locale.getDefault().getCountry();
        }

        public static String getTimezone() {
            return TimeZone.getDefault().getID();
        }

        public static long getUptime() {
            return SystemClock.elapsedRealtime();
        }

        public static long getBootTime() {
            // Wall-clock time minus milliseconds since boot: a now of 1,000,000 and an uptime of
            // 400,000 give 600,000. The result moves whenever the wall clock is changed.
            return System.currentTimeMillis() - SystemClock.elapsedRealtime();
        }

        public static boolean isStorageRemovable() {
            return Environment.isExternalStorageRemovable();
        }

        /**
         * Whether a sensor of the type (android.hardware.Sensor.TYPE_*, TYPE_ALL = -1) is present.
         */
        public static boolean isSensorAvailable(Context context, int type) {
            SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            // Type -1 lists every sensor, so it is true whenever the device has any sensor. A null
            // sensor service gives false.
            return sensors != null && !sensors.getSensorList(type).isEmpty();
        }

        public static boolean hasFeature(Context context, String feature) {
            return context.getPackageManager().hasSystemFeature(feature);
        }
    }

    public static class SystemState {

        public static String getSimOperator(Context context) {
            return telephony(context).getSimOperatorName();
        }

        public static String getNetworkOperator(Context context) {
            return telephony(context).getNetworkOperatorName();
        }

        /**
         * "wifi", the mobile network's subtype name (e.g. "LTE"), or "none".
         */
        @SuppressWarnings("deprecation")
        public static String getNetworkType(Context context) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                // No active network, or one that is not connected, reports "none".
                return "none";
            }
            // Any connected network that is not Wi-Fi reports its subtype name, which is what
            // gives "LTE" and the like on mobile.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
        }

        /**
         * The signal level 0..4, -1 where it is unknown.
         */
        public static int getSignalStrength(Context context) {
            // TelephonyManager.getSignalStrength() exists only from API 28, so older devices get
            // -1.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                return -1;
            }
            SignalStrength strength = telephony(context).getSignalStrength();
            return strength == null ? -1 : strength.getLevel();
        }

        public static long getTotalMemory(Context context) {
            return memoryInfo(context).totalMem;
        }

        public static long getUsedMemory(Context context) {
            ActivityManager.MemoryInfo info = memoryInfo(context);
            // Used memory is total minus available, e.g. 4,000,000,000 - 1,500,000,000 =
            // 2,500,000,000 bytes.
            return info.totalMem - info.availMem;
        }

        public static long getTotalStorage(Context context) {
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        }

        public static long getExternalStorageSize(Context context) {
            // Total size of the external storage root, not its free space.
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
        }
    }
}
