/*
 * Implemented by a page to tell UnStatusBarTintUtil how its status bar should look.
 */
package com.weltetia.common.unification.statusbar;

/**
 * 页面对状态栏的控制项，由页面自己实现
 */
public interface IStatusController {
    /** 0 白色字体，1 黑色字体 */
    int statusBarHint();

    boolean statusBarTransparentEnable();

    boolean isDisplayCutout();

    String getServerConfigValue();
}
