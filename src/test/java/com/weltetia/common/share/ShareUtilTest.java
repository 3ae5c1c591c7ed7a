/*
 * Tests ShareUtil's share flow under Robolectric. A share call starts ShareActivity from the
 * caller, and the helper resolves that intent and builds the screen from it. The tests then check
 * the channel dialog, the intent sent to the target app, the clipboard, toasts and listener
 * callbacks. Both listeners append to one list, so the order of click, cancel and error events can
 * be compared as a single string.
 */
package com.weltetia.common.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.weltetia.common.utils.ShareUtil;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.modules.ShareMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    /**
     * Events are recorded in arrival order, as "click", "complete", "cancel" or "error" followed
     * by the channel and, for errors, the message.
     */
    private final List<String> heard = new ArrayList<>();

    private final ShareUtil.ShareListener shareListener = new ShareUtil.ShareListener() {
        public void onComplete(String channel) { heard.add("complete " + channel); }
        public void onCancel(String channel) { heard.add("cancel " + channel); }
        public void onError(String channel, String message) { heard.add("error " + channel + " " + message); }
    };

    private final ShareUtil.CallbackListener callbackListener = new ShareUtil.CallbackListener() {
        public void onClick(String channel) { heard.add("click " + channel); }
    };

    /** Opens the share screen the caller started, as the system does. */
    private static ShareActivity openShareScreen(Activity caller) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(),
                caller.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void shareMainActivityCopiesTheLink() {
        // The demo's share button goes through the same share screen: the link ends up as the
        // first clip item, a toast is shown and the screen finishes itself.
        ShareMainActivity demo = Robolectric.buildActivity(ShareMainActivity.class).setup().get();
        demo.findViewById(R.id.bt_share).performClick();
        ShareActivity screen = openShareScreen(demo);
        ClipboardManager clipboard = (ClipboardManager) demo.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.shop.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(demo.getString(R.string.share_link_copied), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dialogHandsChannelsToTheirAppsAndReportsOutcome() throws Exception {
        ShareUtil.init(RuntimeEnvironment.getApplication(), ShareUtil.Config.create().setWeixinAppId("wx-id").setQqAppId("qq-id"));
        // Registers an activity under the Wxfriends target package with a default-category
        // text/plain SEND filter, so that channel finds an installed app. Nothing is registered
        // for QQfriends, which later yields an error callback.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName weixin = new ComponentName("com.tencent.mm", "com.tencent.mm.ShareImgUI");
        packages.addActivityIfNotPresent(weixin);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(weixin, sends);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShareInfo info = new ShareInfo("t", "s", "s", "http://u/", "", "from", "", null);
        // Channels are listed comma-separated, so these two give a two-item dialog.
        info.setChannel("Wxfriends,QQfriends");

        ShareUtil.share(caller, info, shareListener, callbackListener);
        ShareActivity screen = openShareScreen(caller);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        // Item 0 is Wxfriends. Idling the main looper runs the work posted by the click, so the
        // callback and the send intent exist before the assertions.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[click Wxfriends]", heard.toString());
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.tencent.mm", send.getPackage());
        assertEquals("wx-id", send.getStringExtra("appId"));
        assertEquals("s http://u/", send.getStringExtra(Intent.EXTRA_TEXT));
        // Returning RESULT_CANCELED from the target app produces the cancel callback seen in the
        // next assertion.
        shadowOf(screen).receiveResult(send, Activity.RESULT_CANCELED, null);

        ShareUtil.share(caller, info, shareListener, callbackListener);
        openShareScreen(caller);
        // Item 1 is QQfriends, which has no matching app, so the listener gets an error with the
        // message asserted below instead of a send intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[click Wxfriends, cancel Wxfriends, click QQfriends, error QQfriends 未安装该应用]", heard.toString());
    }

    @Test
    public void directShareToUnknownOrEmptyChannelIsAnError() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // An unknown name and an empty channel are handled alike: the share screen finishes at
        // once and the toast appears. Resetting the toasts keeps the second round from passing on
        // the first round's toast.
        for (String channel : new String[]{"Foo", ""}) {
            ShareInfo info = new ShareInfo("http://u/", "t", "s", "", "from");
            info.setChannel(channel);
            ShareUtil.sendShareDirectly(caller, info);
            assertTrue(openShareScreen(caller).isFinishing());
            assertEquals("不支持的分享渠道", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }
}
