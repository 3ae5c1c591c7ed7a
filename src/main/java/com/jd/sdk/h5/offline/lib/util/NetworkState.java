package com.jd.sdk.h5.offline.lib.util;

import android.content.Context;

/**
 * The active network as NetworkUtils sees it: type 0 none, 1 wifi, 2 mobile, 3 ethernet, and the
 * network's extra info (the APN on mobile).
 */
class NetworkState {
    final int type;
    final String extra;

    NetworkState() {
        this(0, "", null);
    }

    NetworkState(int type, String extra, Context context) {
        this.type = type;
        this.extra = extra;
    }
}
