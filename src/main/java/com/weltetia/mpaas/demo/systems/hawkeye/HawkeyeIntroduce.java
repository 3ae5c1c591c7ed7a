/*
 * Shows the static introduction layout for the crash-reporting screen, with the action bar back
 * button wired to normal back navigation.
 */
package com.weltetia.mpaas.demo.systems.hawkeye;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;

public class HawkeyeIntroduce extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The literal class name must be updated by hand if this class is renamed or moved.
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.systems.hawkeye.HawkeyeIntroduce");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_hawkeye_introduce);
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
