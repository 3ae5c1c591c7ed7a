/*
 * Returns an id previously saved by DeviceIdStorage.storeId before any device lookup runs. An id
 * that IdUtils.matches accepts for the current config is returned as valid.
 */
package com.weltetia.sdk.e.interceptor;

import android.text.TextUtils;

import com.weltetia.sdk.uuid.UuidConfig;
import com.weltetia.sdk.deviceid.DeviceIdLogger;
import com.weltetia.sdk.deviceid.DeviceIdStorage;
import com.weltetia.sdk.deviceid.IdResult;
import com.weltetia.sdk.deviceid.IdUtils;
import com.weltetia.sdk.deviceid.Interceptor;

public class CacheInterceptor implements Interceptor {

	@Override
	public IdResult intercept(Interceptor.Chain chain) {
		DeviceIdLogger.debug("Enter CacheInterceptor intercept()");
		UuidConfig config = chain.getConfig();
		
		DeviceIdStorage.init(config);
		config.prepare();
		
		String ecData = DeviceIdStorage.getInstance().getStoredId();
		
		if (!TextUtils.isEmpty(ecData)) {
			if (IdUtils.matches(ecData, config)) {
				return new IdResult(config, true).setId(ecData).setValid(true);
			}
			// A mismatching stored id is still returned unless strict caching is on; only then, or
			// when nothing is stored, does the chain continue.
			if (!config.isStrictCache()) {
				return new IdResult(config, false).setId(ecData).setValid(true);
			}
		}
		return chain.proceed(config);
	}

}
