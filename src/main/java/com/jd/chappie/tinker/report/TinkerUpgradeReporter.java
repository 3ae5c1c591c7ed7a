package com.jd.chappie.tinker.report;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;

/**
 * Takes the patches handed to Tinker with its default checks; a refused one reaches TinkerReport
 * through TinkerLoadReporter.onLoadPatchListenerReceiveFail.
 */
public final class TinkerUpgradeReporter extends DefaultPatchListener {

    public TinkerUpgradeReporter(Context context) {
        super(context);
    }
}
