package com.weltetia.sdk.deviceid;

import com.weltetia.sdk.uuid.UuidConfig;

/**
 * One source of the device id. It returns an id, or passes the read on with chain.proceed.
 */
public interface Interceptor {

    IdResult intercept(Chain chain);

    interface Chain {
        UuidConfig getConfig();

        IdResult proceed(UuidConfig config);
    }
}
