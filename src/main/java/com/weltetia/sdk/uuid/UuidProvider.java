/*
 * Builds the device id by passing it along a chain of interceptors in a fixed order. Each
 * RealChain holds the list and the position of the next interceptor, and proceed hands that
 * interceptor a chain one step further on. The first interceptor that returns without calling
 * proceed decides the result; when every interceptor passes on, the end of the chain makes a
 * random id, stores it and returns it as valid.
 */
package com.weltetia.sdk.uuid;

import com.weltetia.sdk.deviceid.DeviceIdStorage;
import com.weltetia.sdk.deviceid.IdResult;
import com.weltetia.sdk.deviceid.Interceptor;
import com.weltetia.sdk.e.interceptor.AndroidIdInterceptor;
import com.weltetia.sdk.e.interceptor.CacheInterceptor;
import com.weltetia.sdk.e.interceptor.ImeiInterceptor;
import com.weltetia.sdk.e.interceptor.WifiMacInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads the device id through the interceptor chain: the stored id, then the Wi-Fi MAC and IMEI,
 * then the Android ID. When no source gives one, a random id is made and stored.
 */
public class UuidProvider {

    public static String readUuid(UuidConfig config) {
        List<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(new CacheInterceptor());
        interceptors.add(new WifiMacInterceptor());
        interceptors.add(new ImeiInterceptor());
        // The cache, Wi-Fi MAC and IMEI steps are always added; the Android ID step depends on the
        // config switch.
        if (config.isAndroidIdEnabled()) {
            interceptors.add(new AndroidIdInterceptor());
        }
        // The walk starts at index 0, and the id is taken from whichever result travels back up
        // the chain.
        return new RealChain(interceptors, 0, config).proceed(config).getId();
    }

    private static class RealChain implements Interceptor.Chain {
        private final List<Interceptor> interceptors;
        private final int index;
        private final UuidConfig config;

        RealChain(List<Interceptor> interceptors, int index, UuidConfig config) {
            this.interceptors = interceptors;
            this.index = index;
            this.config = config;
        }

        @Override
        public UuidConfig getConfig() {
            return config;
        }

        @Override
        public IdResult proceed(UuidConfig config) {
            if (index < interceptors.size()) {
                // Each step gets a fresh chain at index + 1, carrying the config it was given
                // rather than the one this chain holds.
                return interceptors.get(index).intercept(new RealChain(interceptors, index + 1, config));
            }
            // A UUID's 36-character text loses its 4 hyphens, leaving 32 hex characters.
            String id = UUID.randomUUID().toString().replace("-", "");
            // The new id is stored through DeviceIdStorage before it is returned.
            DeviceIdStorage.getInstance().storeId(id);
            return new IdResult(config, true).setId(id).setValid(true);
        }
    }
}
