/*
 * Base activity that applies status-bar styling through UnStatusBarTintUtil. It initialises the
 * utility before the activity is created. After any of the three setContentView overloads, it
 * applies the text colour mode from statusBarHint, but only when the utility reports that tinting
 * is enabled. Subclasses override the hook methods to change the defaults.
 */
package com.jd.lib.unification.album.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.weltetia.common.unification.statusbar.IStatusController;
import com.weltetia.common.unification.statusbar.UnStatusBarTintUtil;

/**
 * 所有需要修改状态栏字体的activity。需要继承
 */
public class AlbumBaseActivity extends FragmentActivity implements IStatusController {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the utility is initialised before any subclass sets its
        // content.
        UnStatusBarTintUtil.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        statusBarHintOpt();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        statusBarHintOpt();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        statusBarHintOpt();
    }

    /**
     * Content must already be set when this runs, which is why each overload calls it after super.
     */
    private void statusBarHintOpt(){
        if(UnStatusBarTintUtil.isEnable(this)){
            UnStatusBarTintUtil.setStatusBar4Base(this,statusBarHint());
        }
    }

    @Override
    public int statusBarHint() {
        /**
         * 0:状态栏字体为 白色  开发人员设置的颜色
         * 1:状态栏字体为 黑色  UI提供默认颜色
         * 由业务各自定义
         */
        return 0;
    }

    @Override
    public boolean statusBarTransparentEnable() {
        /**
         * 是否允许状态栏透明 true设置成透明 false颜色不变
         * 由业务各自定义（默认不透明）
         */
        return false;
    }

    @Override
    public boolean isDisplayCutout() {
        /**
         * 是否支撑异形屏
         * 由业务各自定义（默认不支持）
         */
        return false;
    }

    @Override
    public String getServerConfigValue() {
        return null;
    }
}
