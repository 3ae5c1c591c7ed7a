/*
 * Exposes device, build, system-state and app facts as static methods. Most forward to the
 * BaseInfoProvider groups Device, BuildInfo, SystemState and App, or to the DeviceInfo class in
 * com.weltetia.device.info. Every call that takes a Context passes the one static appContext,
 * which only init sets, so init must run first; until then those calls receive null. Many later
 * methods are aliases that call another method here, so changing a target method changes its alias
 * too. registerCallback hands appContext and the caller's listener to the OaidManager singleton,
 * which reports back through that callback.
 */
package com.weltetia.sdk.deviceinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jd.android.baseinfo.device.BaseInfoProvider;
import com.jd.android.baseinfo.device.log.BaseInfoLogger;
import com.jd.android.oaid.OaidCallback;
import com.jd.android.oaid.OaidManager;

public class DeviceInfo {

    /**
     * Shared by every context-taking call below; written only by init and read without locking.
     */
    private static Context appContext;

    public static String getMacAddress() {
        // Context-taking calls like this one depend on init having stored appContext, while
        // build-only calls such as getBrand do not read it.
        return BaseInfoProvider.Device.getMacAddress(appContext);
    }

    public static boolean isRooted() {
        return BaseInfoProvider.Device.isRooted(appContext);
    }

    public static boolean isEmulator() {
        return BaseInfoProvider.Device.isEmulator(appContext);
    }

    /**
     * TargetApi only tells lint which API level is used; it adds no runtime version check, so what
     * happens on older releases is up to the provider.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isDeviceSecure() {
        return BaseInfoProvider.Device.isDeviceSecure(appContext);
    }

    public static String getSerialNumber() {
        return BaseInfoProvider.Device.getSerialNumber(appContext);
    }

    public static String getBluetoothAddress() {
        return BaseInfoProvider.Device.getBluetoothAddress(appContext);
    }

    public static String getBrand() {
        // BuildInfo calls take no context, so their results do not depend on init.
        return BaseInfoProvider.BuildInfo.getBrand();
    }

    public static String getModel() {
        return BaseInfoProvider.BuildInfo.getModel();
    }

    public static String getManufacturer() {
        return BaseInfoProvider.BuildInfo.getManufacturer();
    }

    public static String getOsVersion() {
        return BaseInfoProvider.BuildInfo.getOsVersion();
    }

    public static String getBuildId() {
        return BaseInfoProvider.BuildInfo.getBuildId();
    }

    public static int getSdkInt() {
        return BaseInfoProvider.BuildInfo.getSdkInt();
    }

    public static String getSimOperator() {
        return BaseInfoProvider.SystemState.getSimOperator(appContext);
    }

    public static String getNetworkOperator() {
        return BaseInfoProvider.SystemState.getNetworkOperator(appContext);
    }

    public static String getNetworkType() {
        return BaseInfoProvider.SystemState.getNetworkType(appContext);
    }

    public static int getSignalStrength() {
        return BaseInfoProvider.SystemState.getSignalStrength(appContext);
    }

    public static long getTotalMemory() {
        return BaseInfoProvider.SystemState.getTotalMemory(appContext);
    }

    public static long getUsedMemory() {
        return BaseInfoProvider.SystemState.getUsedMemory(appContext);
    }

    public static long getTotalStorage() {
        return BaseInfoProvider.SystemState.getTotalStorage(appContext);
    }

    public static String getSubscriberId() {
        return BaseInfoProvider.Device.getSubscriberId(appContext);
    }



    /**
     * 初始化
     */
    public static synchronized void init(Context ctx) {
        // A null context is logged and ignored, so an earlier context stays in place, and a first
        // call with null leaves appContext null.
        if (ctx == null) {
            BaseInfoLogger.log("BaseInfo", "context is null");
            return;
        }
        // Stored as passed; the caller chooses which kind of Context it is, and each later call
        // reuses that same object.
        appContext = ctx;
        // Runs on every successful init, so provider logging is switched off again even if
        // something turned it on in between.
        BaseInfoLogger.setDebug(false);
    }

    /**
     * 注册监听器
     * @param listener 监听器
     */
    public static void registerCallback(OaidCallback listener) {
        // Uses whatever appContext holds at call time, so calling this before init passes null to
        // the OAID request.
        OaidManager.getInstance().requestOaid(appContext, listener);
    }

    public static boolean hasPermission(int permission) {
        // The int permission code is passed through unchanged; its meaning is set by the provider.
        return BaseInfoProvider.Device.hasPermission(appContext, permission);
    }

    public static String getImei() {
        return BaseInfoProvider.Device.getImei(appContext);
    }

    public static String getAndroidId() {
        return BaseInfoProvider.Device.getAndroidId(appContext);
    }

    public static String getCpuAbi() {
        // Hardware and build facts from the Device group take no context, unlike the Device calls
        // above that read appContext.
        return BaseInfoProvider.Device.getCpuAbi();
    }

    public static String getHardware() {
        return BaseInfoProvider.Device.getHardware();
    }

    public static String getProduct() {
        return BaseInfoProvider.Device.getProduct();
    }

    public static String getDevice() {
        return BaseInfoProvider.Device.getDevice();
    }

    public static String getBoard() {
        return BaseInfoProvider.Device.getBoard();
    }

    public static String getBootloader() {
        return BaseInfoProvider.Device.getBootloader();
    }

    public static String getBuildTags() {
        return BaseInfoProvider.Device.getBuildTags();
    }

    public static String[] getSupportedAbis() {
        return BaseInfoProvider.Device.getSupportedAbis();
    }

    public static String getBootId() {
        return BaseInfoProvider.Device.getBootId();
    }

    public static String getKernelVersion() {
        return BaseInfoProvider.Device.getKernelVersion();
    }

    public static String getFingerprint() {
        return BaseInfoProvider.Device.getFingerprint();
    }

    public static String getDisplayInfo() {
        return BaseInfoProvider.Device.getDisplayInfo();
    }

    public static String getHostName() {
        return BaseInfoProvider.Device.getHostName();
    }

    public static String getLanguage() {
        return BaseInfoProvider.Device.getLanguage();
    }

    public static String getCountry() {
        return BaseInfoProvider.Device.getCountry();
    }

    public static String getTimezone() {
        return BaseInfoProvider.Device.getTimezone();
    }

    public static String getUserAgent() {
        return BaseInfoProvider.Device.getUserAgent(appContext);
    }

    public static String getScreenSize() {
        return BaseInfoProvider.Device.getScreenSize();
    }

    public static long getFreeRam() {
        return BaseInfoProvider.Device.getFreeRam(appContext);
    }

    public static long getFreeStorage() {
        return BaseInfoProvider.Device.getFreeStorage(appContext);
    }

    public static long getUptime() {
        return BaseInfoProvider.Device.getUptime();
    }

    public static long getBootTime() {
        return BaseInfoProvider.Device.getBootTime();
    }

    public static String getWifiMac() {
        return BaseInfoProvider.Device.getWifiMac(appContext);
    }

    public static String getAppName() {
        // App-group calls describe the host app and pass appContext, so they also depend on init.
        return BaseInfoProvider.App.getAppName(appContext);
    }

    public static String getPackageName() {
        return BaseInfoProvider.App.getPackageName(appContext);
    }

    public static String getVersionName() {
        // Fully qualified because that class shares the simple name DeviceInfo with this one; no
        // context is passed to it from here.
        return com.weltetia.device.info.DeviceInfo.getVersionName();
    }

    public static int getVersionCode() {
        return com.weltetia.device.info.DeviceInfo.getVersionCode();
    }

    public static long getFirstInstallTime() {
        return BaseInfoProvider.App.getFirstInstallTime(appContext);
    }

    public static long getLastUpdateTime() {
        return BaseInfoProvider.App.getLastUpdateTime(appContext);
    }

    public static String getSignature() {
        return BaseInfoProvider.App.getSignature(appContext);
    }

    public static String getOsName() {
        return BaseInfoProvider.BuildInfo.getOsName();
    }

    public static String getOsVersionType() {
        return BaseInfoProvider.BuildInfo.getOsVersionType();
    }

    public static String getOsVersionTags() {
        // From here on, several methods are aliases that call another method of this class, such
        // as this one, getOsFingerprint, getAndroidVersion and getSdkVersion; they share that
        // method's source and any change to it.
        return getBuildTags();
    }

    public static String getOsFingerprint() {
        return getFingerprint();
    }

    public static String getAndroidVersion() {
        return getOsVersion();
    }

    public static int getSdkVersion() {
        return getSdkInt();
    }

    public static String getDeviceId() {
        // Delegates to the other DeviceInfo class, as getVersionName does, not to
        // BaseInfoProvider, so the identifier comes from that class.
        return com.weltetia.device.info.DeviceInfo.getDeviceId();
    }

    public static String getDeviceName() {
        return getDevice();
    }

    public static String getProductName() {
        return getProduct();
    }

    public static String getManufacture() {
        return getManufacturer();
    }

    public static String getBoardPlatform() {
        return BaseInfoProvider.Device.getBoardPlatform();
    }

    public static String getRadioVersion() {
        return BaseInfoProvider.Device.getRadioVersion();
    }

    public static String getHardwareName() {
        return getHardware();
    }

    public static String getHardwareSerialNo() {
        // Resolves through getSerialNumber to the provider's Device.getSerialNumber with
        // appContext.
        return getSerialNumber();
    }

    public static String getBootloaderVersion() {
        return getBootloader();
    }

    public static String getLinuxVersion() {
        return getKernelVersion();
    }

    public static String getCpuSerialNo() {
        return BaseInfoProvider.Device.getCpuSerialNo();
    }

    public static int getCpuNum() {
        return BaseInfoProvider.Device.getCpuNum();
    }

    public static String getCpuMaxFreq() {
        return BaseInfoProvider.Device.getCpuMaxFreq();
    }

    public static String getSimSerialNo() {
        return BaseInfoProvider.Device.getSimSerialNo(appContext);
    }

    public static String getSdCardId() {
        return BaseInfoProvider.Device.getSdCardId();
    }

    public static String getWifiMacAddress() {
        return getWifiMac();
    }

    public static long getMemTotalSize() {
        // Memory aliases mix provider groups: the total comes from SystemState.getTotalMemory,
        // while getAvailMemSize below uses Device.getFreeRam.
        return getTotalMemory();
    }

    public static long getAvailMemSize() {
        return getFreeRam();
    }

    public static long getRomSize() {
        // Equals the SystemState total storage, whereas getExternalStorageSize below asks
        // SystemState for external storage separately.
        return getTotalStorage();
    }

    public static long getExternalStorageSize() {
        return BaseInfoProvider.SystemState.getExternalStorageSize(appContext);
    }

    public static int getDensityDpi() {
        return BaseInfoProvider.Device.getDensityDpi();
    }

    public static String getDisplayMetrics() {
        return getDisplayInfo();
    }

    public static boolean isStorageRemovable() {
        return BaseInfoProvider.Device.isStorageRemovable();
    }

    public static boolean isSensorAvailable(int type) {
        // The sensor type is passed through with appContext; which values are valid is up to the
        // provider.
        return BaseInfoProvider.Device.isSensorAvailable(appContext, type);
    }

    public static boolean isGpsAvailable() {
        // Feature checks pass a standard PackageManager feature name to the provider's hasFeature
        // with appContext; fingerprint below uses the same pattern.
        return BaseInfoProvider.Device.hasFeature(appContext, PackageManager.FEATURE_LOCATION_GPS);
    }

    public static boolean isFingerprintAvailable() {
        return BaseInfoProvider.Device.hasFeature(appContext, PackageManager.FEATURE_FINGERPRINT);
    }

}
