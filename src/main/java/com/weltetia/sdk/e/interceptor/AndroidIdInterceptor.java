/*
 * Supplies the system Android ID as a device id, preferring a value already held in
 * DeviceIdStorage. The chain stops here only when a usable ID exists; otherwise the config goes to
 * the next interceptor.
 */
package com.weltetia.sdk.e.interceptor;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.weltetia.sdk.uuid.UuidConfig;
import com.weltetia.sdk.deviceid.DeviceIdLogger;
import com.weltetia.sdk.deviceid.DeviceIdStorage;
import com.weltetia.sdk.deviceid.IdResult;
import com.weltetia.sdk.deviceid.Interceptor;

public class AndroidIdInterceptor implements Interceptor {

	public static String getAndroidId(Context context) {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
			// Empty values, one fixed known value and anything shorter than 15 characters all
			// become the empty string, so callers only see empty or a plausible id.
			if (TextUtils.isEmpty(androidId) || TextUtils.equals("9774d56d682e549c", androidId)
					|| androidId.length() < 15)
				androidId = "";
		} catch (Exception e) {
			DeviceIdLogger.error(e);
		}
		return androidId;
	}

	@Override
	public IdResult intercept(Interceptor.Chain chain) {
		DeviceIdLogger.debug("Enter AndroidIDInterceptor intercept()");
		UuidConfig config = chain.getConfig();
		DeviceIdStorage.init(config);
		String androidId = DeviceIdStorage.getInstance().get("androidId");
		if (TextUtils.isEmpty(androidId)) {
			androidId = getAndroidId(config.getContext());
		}
		if (!TextUtils.isEmpty(androidId)) {
			DeviceIdStorage.getInstance().put("androidId", androidId);
			// The id is written back so later calls are answered from storage first, and the
			// result is flagged not valid.
			return new IdResult(config, false).setId(androidId).setValid(false);
		}
		return chain.proceed(config);
	}
}
