/*
 * Callback for title bar actions: taps on the share button and selection of a custom menu item.
 */
package com.jd.android.hybrid.menu;

import android.view.View;

public interface ActionListener {
    /**
     * 分享按钮
     */
    void onShareClick(View shareButton);

    /**
     * 自定义菜单item被点击
     */
    void onMenuItemClick(int index, PopupMenu.MenuItem item);
}
