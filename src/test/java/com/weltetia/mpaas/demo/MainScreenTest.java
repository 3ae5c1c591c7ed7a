/*
 * Tests MainActivity's bottom tabs and the screens reachable from them under Robolectric. Each
 * test builds its own activity. Clicks are checked through the next activity intent Robolectric
 * recorded, and tab switches by idling the main looper before looking fragments up by tag.
 * Expected tiles and targets come from UIConfig, so the tests follow its lists rather than fixed
 * names.
 */
package com.weltetia.mpaas.demo;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.weltetia.mpaas.demo.common.ui.WebActivity;
import com.weltetia.mpaas.demo.config.UIConfig;
import com.weltetia.mpaas.demo.home.ProcessActivity;
import com.weltetia.mpaas.demo.home.SettingActivity;
import com.weltetia.mpaas.demo.home.SystemsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns null when the click starts no activity, which the module-tile check relies on.
     */
    private static Intent clicked(MainActivity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsAreCreatedOnceThenHiddenAndShown() {
        MainActivity activity = start();
        BottomNavigationView nav = activity.findViewById(R.id.navigation);
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("home_fragment");
        assertTrue(home.isVisible());

        nav.setSelectedItemId(R.id.tab_user);
        // Idling runs the fragment transaction posted by the tab change before visibility is read.
        ShadowLooper.idleMainLooper();
        Fragment user = activity.getSupportFragmentManager().findFragmentByTag("user_fragment");
        assertTrue(user.isVisible());
        assertTrue(home.isHidden());

        nav.setSelectedItemId(R.id.tab_home_page);
        ShadowLooper.idleMainLooper();
        // assertSame shows that switching back reuses the first home fragment instead of adding a
        // new one.
        assertSame(home, activity.getSupportFragmentManager().findFragmentByTag("home_fragment"));
        assertTrue(home.isVisible() && user.isHidden());
    }

    @Test
    public void selectedTabSurvivesRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_user);
        ShadowLooper.idleMainLooper();
        // recreate() destroys and rebuilds the activity as a configuration change would, so the
        // tab must come back through saved state.
        MainActivity recreated = controller.recreate().get();
        assertEquals(R.id.tab_user, ((BottomNavigationView) recreated.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void homeOpensItsScreensAndTiles() {
        MainActivity activity = start();
        assertEquals(SettingActivity.class.getName(), clicked(activity, activity.findViewById(R.id.actionbar_btn)).getComponent().getClassName());
        Intent web = clicked(activity, activity.findViewById(R.id.head));
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("file:///android_asset/emop/index.html", web.getStringExtra("url"));
        assertEquals(SystemsActivity.class.getName(), clicked(activity, activity.findViewById(R.id.system_more)).getComponent().getClassName());
        assertEquals(ProcessActivity.class.getName(), clicked(activity, activity.findViewById(R.id.bottom)).getComponent().getClassName());

        RecyclerView systems = activity.findViewById(R.id.system_recycler);
        assertEquals(6, systems.getAdapter().getItemCount());
        // Six adapter items and six laid-out children mean every system tile can be clicked
        // without scrolling. Each click must start the activity named by the UIConfig entry at
        // that index.
        assertEquals(6, systems.getChildCount());
        for (int i = 0; i < 6; i++) {
            Intent system = clicked(activity, systems.getChildAt(i));
            assertEquals(UIConfig.getSystems().get(i).getActivityName(), system.getComponent().getClassName());
        }
        RecyclerView frameworks = activity.findViewById(R.id.framework_recycler);
        // Clicks the image inside the first framework tile. The started intent must carry the
        // tile's name as its title extra.
        Intent tile = clicked(activity, frameworks.getChildAt(0).findViewById(R.id.imageView));
        UIConfig.DataBean first = UIConfig.getFrameworks().get(0);
        assertEquals(first.getActivityName(), tile.getComponent().getClassName());
        assertEquals(first.getName(), tile.getStringExtra("title"));

        RecyclerView modules = activity.findViewById(R.id.moudle_recycler);
        int empty = 0;
        // Finds the first module with an empty activity name; the loop would run past the list if
        // no such module existed.
        while (!UIConfig.getModules().get(empty).getActivityName().isEmpty()) {
            empty++;
        }
        // Scrolling first lays out a view holder at that position, since
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        modules.scrollToPosition(empty);
        // A tile without an activity starts nothing and shows a dialog carrying the asserted
        // message instead.
        assertNull(clicked(activity, modules.findViewHolderForAdapterPosition(empty).itemView.findViewById(R.id.imageView)));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("请到控制台体验", message.getText().toString());
    }

    @Test
    public void userTabShowsAndClearsTheCache() throws Exception {
        MainActivity activity = start();
        Application app = RuntimeEnvironment.getApplication();
        // Writes 1 MiB of zeros into the cache, so the label reads 1.0M, and 0.0M after clearing.
        // String.format uses the default locale, as the label's decimal separator must.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "c.bin"))) {
            out.write(new byte[1024 * 1024]);
        }
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.tab_user);
        ShadowLooper.idleMainLooper();
        View user = activity.getSupportFragmentManager().findFragmentByTag("user_fragment").getView();
        TextView size = user.findViewById(R.id.tv_cache_size);
        assertEquals(String.format("%.1fM", 1f), size.getText().toString());
        user.findViewById(R.id.layout_clear_cache).performClick();
        // Read right after the click with no looper idle, so the clear and the relabelling must
        // finish within the click.
        assertEquals(String.format("%.1fM", 0f), size.getText().toString());
        assertEquals("demo体验账户1", ((TextView) user.findViewById(R.id.tv_username)).getText().toString());
        android.widget.ImageView avatar = user.findViewById(R.id.iv_user_header);
        // The avatar loads asynchronously: polls up to 50 times at 100 ms with looper idles, about
        // five seconds in all.
        for (int i = 0; i < 50 && avatar.getDrawable() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(avatar.getDrawable());

        Intent sheet = clicked(activity, user.findViewById(R.id.layout_work_sheet));
        // The default of true means a missing extra fails, so the work-sheet screen must be opened
        // with showActionBar set to false.
        assertFalse(sheet.getBooleanExtra("showActionBar", true));
        Intent privacy = clicked(activity, user.findViewById(R.id.layout_privacy));
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
    }
}
