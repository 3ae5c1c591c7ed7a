/*
 * Builds an id from the IMEI and, when enabled, a stored MAC, and returns it rather than
 * continuing the chain. The MAC branch reads the "mac" storage entry, such as the one
 * WifiMacInterceptor writes, so that entry must already exist. Only ids that pass IdUtils.isValid
 * are persisted with storeId, which CacheInterceptor later reads back.
 */
package com.weltetia.sdk.e.interceptor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weltetia.sdk.uuid.UuidConfig;
import com.weltetia.sdk.deviceid.DeviceIdLogger;
import com.weltetia.sdk.deviceid.DeviceIdStorage;
import com.weltetia.sdk.deviceid.IdResult;
import com.weltetia.sdk.deviceid.IdUtils;
import com.weltetia.sdk.deviceid.Interceptor;

public class ImeiInterceptor implements Interceptor {

	private static String getImei(UuidConfig config) {
		try {
			if (config.getContext() == null) {
				throw new NullPointerException("Context is null");
			}
			TelephonyManager tm = (TelephonyManager) config.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				throw new NullPointerException("Cannot get the telephony manager");
			}
			// Without READ_PHONE_STATE the method returns empty here instead of calling
			// getDeviceId.
			boolean hasPermission = config.getContext().checkPermission(Manifest.permission.READ_PHONE_STATE,
					android.os.Process.myPid(),
					android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED; // the condition before calling TelephonyManager.getDeviceId()

			if (!hasPermission) {
				return "";
			}
			return tm.getDeviceId();
		} catch (Throwable t) {
			// Any failure, including a SecurityException from getDeviceId, is logged and yields
			// the empty string below.
			if (t instanceof SecurityException) {
				DeviceIdLogger.debug("No READ_PHONE_STATE Permission");
			}
			DeviceIdLogger.error(t);
		}
		return "";
	}

	@Override
	public IdResult intercept(Interceptor.Chain chain) {
		DeviceIdLogger.debug("Enter IMEIInterceptor intercept()");
		UuidConfig config = chain.getConfig();
		String imei = "";
		DeviceIdStorage.init(config);
		if (config.isImeiEnabled()) {
			imei = DeviceIdStorage.getInstance().get("imei");
			if (TextUtils.isEmpty(imei)) {
				imei = getImei(config);
				// An empty IMEI is stored too, so the next call finds it empty and repeats the
				// lookup.
				DeviceIdStorage.getInstance().put("imei", imei);
				config.putInfo("imei", imei);
			}
			// No IMEI gives empty; an IMEI with MAC enabled is handed to IdUtils.buildId; an IMEI
			// alone such as "123456789012345" becomes "123456789012345-".
			if (TextUtils.isEmpty(imei)) {
				imei = "";
			} else if (config.isMacEnabled()) {
				imei = IdUtils.buildId(config);
			} else {
				imei += "-";
			}
		} else {
			// With IMEI disabled, a stored MAC such as "001aa1" becomes "-001aa1", placing the
			// dash on the other side.
			if (config.isMacEnabled()) {
				imei = DeviceIdStorage.getInstance().get("mac");
				if (!TextUtils.isEmpty(imei)) {
					imei = "-" + imei;
				} else {
					imei = "";
				}
			}
		}
		if (!TextUtils.isEmpty(imei)) {
			// The id is returned even when it fails validation, only flagged as invalid; just
			// valid ids are stored.
			boolean isEc = IdUtils.isValid(imei);
			if (isEc) {
				DeviceIdStorage.getInstance().storeId(imei);
			}
			return new IdResult(config, true).setId(imei).setValid(isEc);
		}
		return chain.proceed(config);
	}
}
