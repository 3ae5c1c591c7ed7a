/*
 * Hosts two bottom-navigation tabs, each backed by a lazily created fragment that stays in the
 * fragment manager and is hidden or shown rather than replaced. onCreate times itself and sets up
 * navigation: it restores the last selected tab from saved state, shows that tab's fragment and
 * then listens for selections. Each tab change goes through switchTab, which picks the fragment
 * and tag, and then setFragment, which hides the current fragment and adds or reshows the target.
 * onSaveInstanceState writes the selected item id that initBottomNav reads back.
 */
package com.weltetia.mpaas.demo;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jd.android.webview.web.IWebUIBinder;
import com.jd.sentry.SentryTimeWatcher;
import com.jd.sentry.annotation.StartupMainActivity;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.home.HomeFragment;
import com.weltetia.mpaas.demo.startup.BottomNavigationUtils;
import com.weltetia.mpaas.demo.user.UserFragment;
import com.weltetia.sdk.jdupgrade.JDUpgrade;

/**
 * 主界面
 */

@StartupMainActivity
public class MainActivity extends AppCompatActivity implements IWebUIBinder {
    private static final String LOG_TAG = "MainActivity";

    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private HomeFragment homeFragment;
    private UserFragment userFragment;
    private BottomNavigationView bottomNavView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This timing start pairs with the end call after the upgrade check, so the measured span
        // covers the whole create.
        SentryTimeWatcher.recordMethodTimeStart();
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.MainActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        initBottomNav(savedInstanceState);

        JDUpgrade.limitedCheckAndPop(null);
        SentryTimeWatcher.recordMethodTimeEnd();
    }

    /**
     * 主页导航菜单（底部 tab 图标导航）初始化
     *
     * @param savedInstanceState
     */
    private void initBottomNav(Bundle savedInstanceState) {
        bottomNavView = findViewById(R.id.navigation);
        BottomNavigationUtils.disableShiftMode(bottomNavView);

        if (savedInstanceState != null) {
            int selectBottomItemId = savedInstanceState.getInt("selectBottomItemId");
            // getInt returns 0 when the key is absent, so the positive check skips restoring from
            // a bundle saved without it.
            if (selectBottomItemId > 0) {
                bottomNavView.setSelectedItemId(selectBottomItemId);
            }
        }

        // Runs once before the listener is attached, so the first fragment shown matches whichever
        // item is selected, by default or by the restore above.
        switchTab(bottomNavView.getSelectedItemId());

        bottomNavView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int i = item.getItemId();
                return switchTab(i);
            }
        });
    }


    /**
     * Returns false for ids other than the two tabs and for the tab whose fragment is already
     * current; returns true only after a switch was committed.
     */
    private boolean switchTab(int itemId) {
        Fragment selectedFragment;
        String fTag;
        switch (itemId) {
            case R.id.tab_home_page:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                selectedFragment = homeFragment;
                fTag = "home_fragment";
                break;
            case R.id.tab_user:
                if (userFragment == null) {
                    userFragment = new UserFragment();
                }
                selectedFragment = userFragment;
                fTag = "user_fragment";
                break;
            default:
                return false;
        }
        if (currentFragment == selectedFragment) {
            return false;
        }
        setFragment(selectedFragment, fTag);
        return true;
    }

    /**
     * 对有状态的 Fragment 对象的管理
     */
    private void setFragment(Fragment fragment, String tag) {
        Log.d(LOG_TAG, "setFragment: " + tag);
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // Looking up by tag rather than using the passed instance lets a fragment the manager
        // already holds, for example one restored after recreation, be reshown instead of added a
        // second time; currentFragment then points at that existing instance.
        Fragment existFragment = fragmentManager.findFragmentByTag(tag);
        if (existFragment == null) {
            transaction.add(R.id.fragment_container, fragment, tag);
            currentFragment = fragment;
        } else {
            transaction.show(existFragment);
            currentFragment = existFragment;
        }
        transaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("selectBottomItemId", bottomNavView.getSelectedItemId());
    }


    @Override
    public void onBindUI() {

    }

    @Override
    public void onReceivedTitle(String s) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only the super call sits inside the timing pair, and the upload follows it; this runs on
        // every focus change, not only the first.
        SentryTimeWatcher.recordMethodTimeStart();
        super.onWindowFocusChanged(hasFocus);
        SentryTimeWatcher.recordMethodTimeEnd();
        SentryTimeWatcher.upload();
    }
}
