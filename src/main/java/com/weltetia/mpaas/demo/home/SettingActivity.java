/*
 * Lets the user view and change the app key and secret held by ConsoleConfig. onCreate fills both
 * fields from the stored values. toSave checks the input, skips values that are unchanged, saves
 * new ones otherwise, and reports the outcome in a centered toast.
 */
package com.weltetia.mpaas.demo.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.config.ConsoleConfig;

public class SettingActivity extends AppCompatActivity {

    EditText appKeyInput;
    EditText appSecretInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.home.SettingActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ((TextView)findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.setting_title));
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        appKeyInput = findViewById(R.id.et_appkey);
        // Fields start with the stored values, so an untouched form reaches the no-change branch
        // in toSave.
        appKeyInput.setText(ConsoleConfig.getInstance().getAppKey());
        appSecretInput = findViewById(R.id.et_appsecret);
        appSecretInput.setText(ConsoleConfig.getInstance().getAppSecret());
    }

    public void toSave(View v) {
        String appkey = appKeyInput.getText().toString();
        String appSecret = appSecretInput.getText().toString();
        String message;

        // Checks run in order: an empty field stops everything; values equal to the stored pair
        // mean nothing to save; only then is saveKeys called, and its boolean picks the success or
        // failure message. Example: changing only the secret fails the equality test and reaches
        // saveKeys.
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(appSecret)) {
            message = "appKey 或 appSecret 不能为空！";
        } else if(appkey.equals(ConsoleConfig.getInstance().getAppKey()) && appSecret.equals(ConsoleConfig.getInstance().getAppSecret())) {
                message = "没有变更";
        } else {
            boolean isSaved = ConsoleConfig.getInstance().saveKeys(appkey, appSecret);
            message = isSaved ? "已保存，重启后生效" : "保存失败";
        }

        // One toast reports every outcome, centered on screen instead of at the default position.
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
