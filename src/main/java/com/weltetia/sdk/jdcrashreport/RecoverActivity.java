package com.weltetia.sdk.jdcrashreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weltetia.sdk.jdcrashreport.recover.RecoverMode;
import com.weltetia.sdk.jdcrashreport.recover.RecoverView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opened after a Java crash with recovery on (in its own process): shows the config's RecoverView,
 * or restarts at once when there is none.
 */
public class RecoverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecoverView view = JdCrashReport.config == null ? null : JdCrashReport.config.customRecoverView;
        if (view == null) {
            recover(null, RecoverMode.RESTART);
            finish();
        } else {
            setContentView(view.create(this));
        }
    }

    /**
     * Adds the feedback to the crash's report, then RESTART opens the RecoverInfo Activity (the
     * launcher without one) and RECOVER_STACK the Activities that were open, or RESTART's when none were.
     */
    public void recover(String feedback, RecoverMode mode) {
        JdCrashReport.addFeedback(getIntent().getStringExtra(JdCrashReport.EXTRA_REPORT), feedback);
        if (mode == RecoverMode.NONE) {
            return;
        }
        JDCrashReportConfig.RecoverInfo info = JdCrashReport.config == null ? null : JdCrashReport.config.recoverInfo;
        List<Intent> intents = getIntent().getParcelableArrayListExtra(JdCrashReport.EXTRA_STACK);
        if (mode == RecoverMode.RESTART || intents == null || intents.isEmpty()) {
            intents = new ArrayList<>(Collections.singletonList(info != null ? new Intent(this, info.activityClass)
                    : getPackageManager().getLaunchIntentForPackage(getPackageName())));
        }
        intents.get(0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intents.get(intents.size() - 1).putExtra(JdCrashReport.EXTRA_RECOVERED, true);
        startActivities(intents.toArray(new Intent[0]));
    }
}
