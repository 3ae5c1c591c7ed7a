/*
 * Stand-in for Huawei HMS's advertising id client (com.huawei.hms.ads.identifier), which no
 * registry serves: only the members the app calls. There is no HMS Core on this machine, so asking
 * for the id fails as the client does without it.
 */
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("HMS Core is not installed");
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
