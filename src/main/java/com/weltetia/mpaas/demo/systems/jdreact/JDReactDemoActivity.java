package com.weltetia.mpaas.demo.systems.jdreact;

import android.os.Bundle;

import com.weltetia.common.jdreactFramework.activity.ReactBaseActivity;
import com.weltetia.common.jdreactFramework.manager.BundleInfo;

/**
 * The React Native container of the demo, in debug mode (with the floating debug icon). Opened
 * without a plugin name (the catalogue tile), it shows the bundled JDReactDemo plugin with the
 * tile's title.
 */
public class JDReactDemoActivity extends ReactBaseActivity {
    static final String DEMO_PLUGIN = "JDReactDemo";

    @Override
    public boolean isDebugMode() {
        return true;
    }

    @Override
    protected BundleInfo parseIntentParams() {
        if (getIntent().hasExtra("appname")) {
            return super.parseIntentParams();
        }
        Bundle props = new Bundle();
        props.putString("title", getIntent().getStringExtra("title"));
        return new BundleInfo(DEMO_PLUGIN, DEMO_PLUGIN, props);
    }
}
