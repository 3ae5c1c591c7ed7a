package com.weltetia.sdk.jdcrashreport.recover;

import android.content.Context;
import android.view.View;

import com.weltetia.sdk.jdcrashreport.RecoverActivity;

/**
 * The screen shown after a crash when recovery is on; it runs in the recovery Activity, which
 * takes the user's feedback and the chosen RecoverMode through submit.
 */
public abstract class RecoverView {
    private RecoverActivity activity;

    public final View create(RecoverActivity activity) {
        this.activity = activity;
        return onCreateView(activity);
    }

    protected abstract View onCreateView(Context activity);

    protected void setFlags(int flags, int mask) {
        activity.getWindow().setFlags(flags, mask);
    }

    protected void requestWindowFeature(int featureId) {
        activity.requestWindowFeature(featureId);
    }

    protected void submit(String feedback, RecoverMode mode) {
        activity.recover(feedback, mode);
    }

    protected void finish() {
        activity.finish();
    }
}
