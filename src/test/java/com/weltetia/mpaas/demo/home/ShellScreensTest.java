/*
 * Tests the settings, placeholder and systems-list screens under Robolectric. The settings test
 * presses save three times on one activity: with unchanged fields, with an empty secret and with
 * new values. It checks the toast each time and finally the key stored in the console_config
 * preferences. The other tests check titles and texts from extras or fixed strings, and list
 * counts against UIConfig.
 */
package com.weltetia.mpaas.demo.home;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltetia.mpaas.demo.ExampleActivity;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.config.ConsoleConfig;
import com.weltetia.mpaas.demo.config.UIConfig;
import com.weltetia.mpaas.demo.systems.gateway.GateWayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    @Test
    public void settingsSaveKeysWithATip() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        EditText key = activity.findViewById(R.id.et_appkey);
        EditText secret = activity.findViewById(R.id.et_appsecret);
        // The key field starts from ConsoleConfig's current key, so a save without edits is
        // reported as unchanged.
        assertEquals(ConsoleConfig.getInstance().getAppKey(), key.getText().toString());

        activity.findViewById(R.id.bt_save).performClick();
        assertEquals("没有变更", ShadowToast.getTextOfLatestToast());

        secret.setText("");
        // With the secret emptied the save is refused, and the toast asserted below is shown.
        activity.findViewById(R.id.bt_save).performClick();
        assertEquals("appKey 或 appSecret 不能为空！", ShadowToast.getTextOfLatestToast());

        key.setText("new-key");
        secret.setText("new-secret");
        activity.findViewById(R.id.bt_save).performClick();
        assertEquals("已保存，重启后生效", ShadowToast.getTextOfLatestToast());
        // The new key must be written under "appKey" in preferences named console_config, private
        // mode 0.
        assertEquals("new-key", activity.getSharedPreferences("console_config", 0).getString("appKey", null));
    }

    @Test
    public void placeholderScreensShowTheirTitle() {
        Intent intent = new Intent().putExtra("title", "定位");
        // The title comes from the "title" extra, while the body text asserted below is the same
        // for every placeholder.
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        assertEquals("定位", ((TextView) example.findViewById(R.id.actionbar_title)).getText().toString());
        assertEquals("该组件尚未接入", ((TextView) example.findViewById(R.id.text_view)).getText().toString());

        GateWayActivity gateway = Robolectric.buildActivity(GateWayActivity.class).setup().get();
        assertEquals("网关", ((TextView) gateway.findViewById(R.id.actionbar_title)).getText().toString());
    }

    @Test
    public void systemsAreListedByCategory() {
        SystemsActivity activity = Robolectric.buildActivity(SystemsActivity.class).setup().get();
        RecyclerView categories = activity.findViewById(R.id.system_category_recycler);
        assertEquals(UIConfig.getSystemCategories().size(), categories.getAdapter().getItemCount());
        // The first category row holds a nested list whose item count must equal that category's
        // number of system keys.
        RecyclerView first = categories.getChildAt(0).findViewById(R.id.system_recycler);
        assertEquals(UIConfig.getSystemCategories().get(0).getSystemKeys().length, first.getAdapter().getItemCount());
    }
}
