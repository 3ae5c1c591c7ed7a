package com.jd.android.hybrid.manager;

import com.jd.android.hybrid.activity.HybridActivity;

/**
 * Holds the latest HybridActivity, so a des-jump that ran elsewhere (JumpToNativeScan from
 * InterfaceActivity) can answer its page.
 */
public final class HybridManager {
    private static final HybridManager INSTANCE = new HybridManager();

    public HybridActivity hybridActivity;

    public static HybridManager getInstance() {
        return INSTANCE;
    }
}
