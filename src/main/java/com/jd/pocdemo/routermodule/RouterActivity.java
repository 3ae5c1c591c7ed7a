/*
 * Lists every extra of the starting intent as key=value lines in a TextView, or shows a
 * placeholder string when the intent has none.
 */
package com.jd.pocdemo.routermodule;

import android.os.Bundle;
import android.widget.TextView;

import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.modules.BaseActionBarActivity;

/**
 * Route target of testscheme://testhost/router/RouterActivity: shows the extras it was started with.
 */
public class RouterActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_target);
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // append converts each value with String.valueOf, so a null value prints as null.
                // The trailing newline is trimmed before display.
                text.append(key).append('=').append(extras.get(key)).append('\n');
            }
        }
        ((TextView) findViewById(R.id.router_extras)).setText(
                text.length() == 0 ? getString(R.string.router_no_extras) : text.toString().trim());
    }

    @Override
    public String getModuleName() {
        // Returns the runtime class name, so a subclass such as RouterOtherActivity reports its
        // own name.
        return getClass().getSimpleName();
    }
}
