/*
 * Opens the shared example screen for the gateway section. It records a start-up trace point
 * first, then puts a title extra into the launching intent before the superclass's onCreate runs.
 */
package com.weltetia.mpaas.demo.systems.gateway;

import android.os.Bundle;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.ExampleActivity;

public class GateWayActivity extends ExampleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.systems.gateway.GateWayActivity");
        getIntent().putExtra("title", "网关");
        super.onCreate(savedInstanceState);
    }

}
