/*
 * Demo screen for the JDMobileConfig singleton: one button sets the user id and asks for a config
 * refresh, and the other looks up values by space, config name and optional key. Refreshed data
 * arrives through a listener registered in onCreate and removed in onDestroy. Results are shown in
 * configDisplay, pretty-printed by JsonFormatter, and an alpha value read from config is applied
 * to alphaShowView at start and after each update.
 */
package com.weltetia.mpaas.demo.systems.mobileconfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.app.mall.bundle.mobileConfig.JDMobileConfig;
import com.weltetia.app.mall.bundle.mobileConfig.JDMoblieConfigListener;
import com.weltetia.mpaas.demo.R;

import java.util.Map;

public class MobileConfigDemoActivity extends AppCompatActivity {

    Button getAllConfigButton;
    TextView configDisplay;
    Button getConfigButton;

    TextView alphaShowView;

    EditText spaceInput;
    EditText configNameInput;
    EditText keyInput;
    EditText userIdInput;
    EditText brandInput;
    EditText modelInput;
    EditText netTypeInput;
    /**
     * Kept as a field so the same object passed to registerListener can be passed to
     * unregisterListener in onDestroy.
     */
    JDMoblieConfigListener configListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.systems.mobileconfig.MobileConfigDemoActivity");
        // Set before setupActionBar reads it, and it replaces any title the caller supplied.
        getIntent().putExtra("title", "移动配置");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jdbmobileconfigmodule_activity_demo);
        setupActionBar();

        getAllConfigButton = findViewById(R.id.get_all_config);
        getAllConfigButton.setOnClickListener(clickListener);

        alphaShowView = findViewById(R.id.alphaShow);
        // Applies whatever alpha value the config already holds, before any refresh has been
        // requested on this screen.
        applyAlpha();

        configDisplay = findViewById(R.id.display_allconfig);

        getConfigButton = findViewById(R.id.getConfig);
        getConfigButton.setOnClickListener(clickListener);

        spaceInput = findViewById(R.id.space);
        spaceInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks an Enter key press as handled, so the default editor action
                // does not run; actions with a null event return false and keep the default
                // behaviour.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        configNameInput = findViewById(R.id.configName);
        configNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        keyInput = findViewById(R.id.key);
        keyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        userIdInput = findViewById(R.id.userId);
        brandInput = findViewById(R.id.brand);
        modelInput = findViewById(R.id.model);
        netTypeInput = findViewById(R.id.nettype);

        // Called on each config update: shows a toast, then shows the full config and reapplies
        // the alpha.
        configListener = new JDMoblieConfigListener() {
            @Override
            public void onConfigUpdate() {
                Toast.makeText(MobileConfigDemoActivity.this, "update success",
                        Toast.LENGTH_SHORT).show();

                // The toast above still shows when no config is available; only the display and
                // alpha update are skipped.
                if (JDMobileConfig.getInstance().getAllConfig() != null)
                {
                    configDisplay.setText(JsonFormatter.formatJson(
                            JDMobileConfig.getInstance().getAllConfig().toString()));
                    applyAlpha();
                }
            }
        };
        JDMobileConfig.getInstance().registerListener(configListener);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the singleton no longer holds a listener that uses
        // this activity's views.
        JDMobileConfig.getInstance().unregisterListener(configListener);
        super.onDestroy();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.get_all_config)
            {
                // The trimmed user id is passed in before the refresh is requested, so the request
                // uses the entered id.
                JDMobileConfig.getInstance().updateUserId(userIdInput.getText().toString().trim());

                // A false result is reported as a repeat request within one minute; on success the
                // data arrives later through onConfigUpdate.
                if (!JDMobileConfig.getInstance().forceCheckUpdate()) {
                    Toast.makeText(MobileConfigDemoActivity.this, "1分钟内无法重复请求", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MobileConfigDemoActivity.this, "正在获取配置...", Toast.LENGTH_SHORT).show();
                }
            }
            else if (v.getId() == R.id.getConfig)
            {
                String spaceName = spaceInput.getText().toString();
                String configName = configNameInput.getText().toString();
                String key = keyInput.getText().toString();

                // Space name and config name are required, and the key is optional: an empty key
                // fetches the whole map, otherwise a single value. These inputs are not trimmed.
                if (TextUtils.isEmpty(spaceName) || TextUtils.isEmpty(configName)) {
                    Toast.makeText(MobileConfigDemoActivity.this, "空间名称 和 配置名称不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(key)) {
                        Map<String, String> map = JDMobileConfig.getInstance().getConfigs(spaceName, configName);
                        if (map != null) {
                            // Map.toString gives a form such as {a=1, b=2}, which the formatter
                            // lays out as "{", then one tab and "a=1,", then one tab and " b=2",
                            // then "}" on separate lines; the space after each comma is kept.
                            configDisplay.setText(JsonFormatter.formatJson(map.toString()));
                            Toast.makeText(MobileConfigDemoActivity.this, "查询成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MobileConfigDemoActivity.this, "未查到数据", Toast.LENGTH_SHORT).show();
                            configDisplay.setText("");
                        }
                    } else {
                        String content = JDMobileConfig.getInstance().getConfig(spaceName, configName, key);
                        Toast.makeText(MobileConfigDemoActivity.this,
                                (TextUtils.isEmpty(content) ? "未查到数据" : "查询成功"), Toast.LENGTH_SHORT).show();
                        // A single value is shown as returned, without formatting.
                        configDisplay.setText(content);
                    }
                }

            }
        }
    };


    // 从配置中读取透明度并应用到展示控件
    void applyAlpha()
    {
        // Reads space "spacea", config "configA", key "alpha". An empty value leaves the view's
        // alpha unchanged, "0.5" makes it half transparent, and a value that cannot be parsed is
        // caught and printed.
        try {
            String styleName = "configA";
            String nodeName = "alpha";

            String alphaStr = JDMobileConfig.getInstance().getConfig("spacea", styleName, nodeName);
            if (TextUtils.isEmpty(alphaStr)) {
                return;
            }
            alphaShowView.setAlpha(Float.parseFloat(alphaStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setupActionBar() {
        // Falls back to "Title" when the intent has no title; the back icon calls onBackPressed.
        String titleStr = getIntent().getStringExtra("title");
        TextView titleTextView = findViewById(R.id.actionbar_title);
        titleTextView.setText(TextUtils.isEmpty(titleStr) ? "Title" : titleStr);
        findViewById(R.id.actionbar_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
    }
}
