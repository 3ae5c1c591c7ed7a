/*
 * Demo screen for a mobile configuration service. It shows the whole configuration as indented
 * text, forces a refresh for a typed user id, and looks up either one key or a whole entry by
 * space and config name. Field text is restored from DemoPreferences in onCreate and saved on
 * button clicks. A listener registered in onCreate redraws the display on the first update and
 * then removes itself; onDestroy removes it as well. setAlpha applies a configured opacity to a
 * sample view.
 */
package com.weltetia.app.mall.bundle.mobileConfig.demo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.weltetia.app.mall.bundle.resources.ResourceIds;
import com.weltetia.app.mall.bundle.mobileConfig.ConfigRequestManager;
import com.weltetia.app.mall.bundle.mobileConfig.JDMobileConfig;
import com.weltetia.app.mall.bundle.mobileConfig.JDMoblieConfigListener;

import java.util.Map;

public class MobileConfigDemoActivity extends AppCompatActivity {
    EditText userIdEditText;
    EditText brand;
    EditText model;
    EditText nettype;
    Button getAllConfig;
    TextView displayAllConfig;
    EditText space;
    EditText configName;
    EditText key;
    Button getConfig;
    TextView alphaShow;
    JDMoblieConfigListener configListener;

    /**
     * Must run before the DemoPreferences reads in onCreate and the writes in the click handler.
     */
    void initSp() {
        DemoPreferences.initialize(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call, including those inside
        // processTitle.
        setContentView(ResourceIds.LayoutIds.jdbmobileconfigmodule_activity_demo);
        processTitle();
        initSp();
        getAllConfig = findViewById(ResourceIds.WidgetIds.get_all_config);
        getAllConfig.setOnClickListener(onClickListener);
        alphaShow = findViewById(ResourceIds.WidgetIds.alphaShow);
        setAlpha();
        displayAllConfig = findViewById(ResourceIds.WidgetIds.display_allconfig);
        // The null check means the display stays blank until some configuration has been loaded.
        if (JDMobileConfig.getInstance().getAllConfig() != null) {
            displayAllConfig.setText(JsonFormatter.format(JDMobileConfig.getInstance().getAllConfig().toString()));
        }
        getConfig = findViewById(ResourceIds.WidgetIds.getConfig);
        getConfig.setOnClickListener(onClickListener);
        space = findViewById(ResourceIds.WidgetIds.space);
        // Returning true consumes hardware Enter key events in this field. Soft-keyboard actions
        // arrive with a null event and fall through to the default handling.
        space.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        configName = findViewById(ResourceIds.WidgetIds.configName);
        configName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        key = findViewById(ResourceIds.WidgetIds.key);
        key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        userIdEditText = findViewById(ResourceIds.WidgetIds.userId);
        brand = findViewById(ResourceIds.WidgetIds.brand);
        model = findViewById(ResourceIds.WidgetIds.model);
        nettype = findViewById(ResourceIds.WidgetIds.nettype);

        // The listener unregisters itself after its first callback, so only the first update
        // received while this screen is open redraws the display.
        configListener = new JDMoblieConfigListener() {
            @Override
            public void onConfigUpdate() {
                Toast.makeText(MobileConfigDemoActivity.this, "update success", Toast.LENGTH_SHORT).show();
                if (JDMobileConfig.getInstance().getAllConfig() != null) {
                    displayAllConfig.setText(JsonFormatter.format(JDMobileConfig.getInstance().getAllConfig().toString()));
                    setAlpha();
                }
                JDMobileConfig.getInstance().unregisterListener(this);
            }
        };
        // Registered after the views it writes to have been looked up, so the callback can use
        // displayAllConfig and alphaShow.
        JDMobileConfig.getInstance().registerListener(configListener);
        // Restores the text saved by earlier clicks; a key that was never saved gives an empty
        // field.
        userIdEditText.setText(DemoPreferences.get("userId", ""));
        brand.setText(DemoPreferences.get("brand", ""));
        model.setText(DemoPreferences.get("model", ""));
        nettype.setText(DemoPreferences.get("nettype", ""));
        space.setText(DemoPreferences.get("space", ""));
        configName.setText(DemoPreferences.get("configName", ""));
        key.setText(DemoPreferences.get("key", ""));
    }

    @Override
    protected void onDestroy() {
        // Also covers the case where no update arrived, so the listener was never removed by its
        // own callback.
        JDMobileConfig.getInstance().unregisterListener(configListener);
        super.onDestroy();
    }

    /**
     * Field initializers run before onCreate, so this listener already exists when it is attached
     * to the buttons.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceIds.WidgetIds.get_all_config) {
                JDMobileConfig.getInstance().updateUserId(userIdEditText.getText().toString().trim());
                // Resets the recorded last request time to zero before forcing a check. If
                // forceCheckUpdate still returns false, a toast reports that requests cannot
                // repeat within one minute.
                ConfigRequestManager.getInstance().setLastRequestTime(0);
                DemoPreferences.put("userId", userIdEditText.getText().toString().trim());
                if (!JDMobileConfig.getInstance().forceCheckUpdate()) {
                    Toast.makeText(MobileConfigDemoActivity.this, "1分钟内无法重复请求", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    Toast.makeText(MobileConfigDemoActivity.this, "正在获取配置...", Toast.LENGTH_SHORT).show();
                }
            } else if (v.getId() == ResourceIds.WidgetIds.getConfig) {
                // The lookup uses the raw text, while the saved copies below are trimmed.
                String spaceStr = space.getText().toString();
                String configNameStr = configName.getText().toString();
                String keyStr = key.getText().toString();
                // Space and config name are both required; key is optional and selects between a
                // single-value and a whole-entry lookup.
                if (TextUtils.isEmpty(spaceStr) || TextUtils.isEmpty(configNameStr)) {
                    Toast.makeText(MobileConfigDemoActivity.this, "空间名称 和 配置名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                DemoPreferences.put("space", space.getText().toString().trim());
                DemoPreferences.put("configName", configName.getText().toString().trim());
                DemoPreferences.put("key", key.getText().toString().trim());
                if (!TextUtils.isEmpty(keyStr)) {

                    String value = JDMobileConfig.getInstance().getConfig(spaceStr, configNameStr, keyStr);
                    if (TextUtils.isEmpty(value)) {
                        Toast.makeText(MobileConfigDemoActivity.this, "未查到数据", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MobileConfigDemoActivity.this, "查询成功", Toast.LENGTH_SHORT).show();
                    }
                    // Set even when the value is empty, which clears any earlier output.
                    displayAllConfig.setText(value);
                } else {
                    // With no key, the whole entry is fetched as a map, and null means nothing was
                    // found. Map.toString output such as {a=1, b=2} still indents: it becomes a
                    // "{" line, a tab then "a=1,", a tab then " b=2", and a "}" line.
                    Map<String, String> value = JDMobileConfig.getInstance().getConfigs(spaceStr, configNameStr);
                    if (value == null) {
                        Toast.makeText(MobileConfigDemoActivity.this, "未查到数据", Toast.LENGTH_SHORT).show();
                        displayAllConfig.setText("");
                    } else {
                        displayAllConfig.setText(JsonFormatter.format(value.toString()));
                        Toast.makeText(MobileConfigDemoActivity.this, "查询成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    };


    void processTitle() {
        // A missing or empty "title" extra falls back to the text "Title".
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(ResourceIds.WidgetIds.actionbar_title)).setText(
                TextUtils.isEmpty(title) ? "Title" : title
        );
        findViewById(ResourceIds.WidgetIds.actionbar_back).setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The back arrow in the custom action bar takes the same path as the
                        // system back action.
                        onBackPressed();
                    }
                }
        );
    }

    void setAlpha(){
        try {
            // Reads key "alpha" from config "configA" in space "spacea". A missing or empty value
            // returns early and leaves the view's opacity as it was.
            String alpha = JDMobileConfig.getInstance().getConfig("spacea", "configA", "alpha");
            if(TextUtils.isEmpty(alpha)){
                return;
            }
            // If the text is not a number, parseFloat throws, and the exception is printed below
            // without changing the view.
            alphaShow.setAlpha(Float.parseFloat(alpha));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
