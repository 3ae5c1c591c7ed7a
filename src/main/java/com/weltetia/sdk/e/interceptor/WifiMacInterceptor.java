/*
 * Reads the device's Wi-Fi MAC address once, then records it in DeviceIdStorage under "mac" and in
 * the config info. It always passes control to the next interceptor and never ends the chain
 * itself. The address comes from WifiManager, or from the wlan0 network interface as a fallback,
 * and is stripped of separators.
 */
package com.weltetia.sdk.e.interceptor;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.weltetia.sdk.uuid.UuidConfig;
import com.weltetia.sdk.deviceid.DeviceIdLogger;
import com.weltetia.sdk.deviceid.DeviceIdStorage;
import com.weltetia.sdk.deviceid.IdResult;
import com.weltetia.sdk.deviceid.Interceptor;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class WifiMacInterceptor implements Interceptor {

    /**
     * Takes the first interface named wlan0, ignoring case. A missing interface, a null hardware
     * address or any exception gives the empty string.
     */
    private static String getWlanMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // For a byte argument, %02x prints the unsigned value, so bytes {0x00,
                        // 0x1A, 0xA1} build "00:1a:a1:" before the trailing colon is removed to
                        // give "00:1a:a1".
                        res1.append(String.format("%02x:", b));
                    }
                    // The check only matters for an empty address array, which leaves nothing to
                    // delete.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getMacAddress2(Context mContext) {
        String mac = "";
        try {
            if (mContext != null) {
                WifiManager wifiMan = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiMan != null) {
                    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                    mac = wifiInfo.getMacAddress();
                    if (Build.VERSION.SDK_INT >= 23 || mac == null || mac.equals("02:00:00:00:00:00")) {
                        // WifiManager is only trusted below API 23; otherwise read the wlan0 interface
                        mac = getWlanMacAddress();
                    }
                } else {
                    throw new IllegalStateException("Can't get WifiManager.");
                }
            } else {
                // Both thrown exceptions are caught below and logged, leaving mac empty.
                throw new NullPointerException("getMacAddressStr(), context is null");
            }
        } catch (Exception e) {
            DeviceIdLogger.error(e);
        }
        // Normalization runs on every path, including after a caught exception, when mac is still
        // empty.
        return normalizeMac(mac);
    }

    /**
     * Case is kept: " 00:1A.a1-ff " trims and strips dashes, dots and colons to "001Aa1ff". Empty
     * or null input is returned unchanged.
     */
    private static String normalizeMac(String mac) {
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.trim();

            // replace dash, dot and colon
            return mac.replaceAll("-|\\.|:", "");
        }
        return mac;
    }

	@Override
	public IdResult intercept(Interceptor.Chain chain) {
		DeviceIdLogger.debug("Enter WifiMacInterceptor intercept()");
		
		UuidConfig config = chain.getConfig();
		
		DeviceIdStorage.init(config);
		String mac = DeviceIdStorage.getInstance().get("mac");
		
		// The lookup runs only when nothing is stored and MAC use is enabled. An empty result is
		// stored too, so a later call retries.
		if (TextUtils.isEmpty(mac) && config.isMacEnabled()) {
			mac = getMacAddress2(config.getContext());
			DeviceIdStorage.getInstance().put("mac", mac);
			config.putInfo("mac", mac);
		}
		
		return chain.proceed(config);
	}

}
