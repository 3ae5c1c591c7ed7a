/*
 * One share-menu button, built from a JSON string and compared by content. parse picks fields by
 * "type": "share" gets a built-in drawable icon, "clear_js" keeps the defaults, and any other type
 * takes icon, jump and title from the JSON, trimmed. equals compares type, icon, title and jumpUrl
 * but not show, so a "show" message and a "hide" message for the same button match each other.
 */
package com.jd.android.hybrid.sharemenu;

import android.text.TextUtils;

import com.jd.android.hybrid.R;
import com.jd.android.hybrid.menu.PopupMenu.MenuItem;

import org.json.JSONObject;

/**
 * 菜单按钮
 */
public final class ShareMenuItem implements MenuItem {

    public String icon;
    public String title;
    public String type;
    public String jumpUrl;
    public boolean show;

    /**
     * type stays null with this constructor; parse always sets it afterwards.
     */
    public ShareMenuItem() {
        this.show = false;
        this.icon = "";
        this.title = "";
        this.jumpUrl = "";
    }

    public ShareMenuItem(String type) {
        this();
        this.type = type;
    }

    /**
     * 解析 sharebtns 字符串
     */
    public static ShareMenuItem parse(String sharebtns) {
        try {
            // Null or empty input returns null; malformed JSON also ends in null through the
            // catch.
            if (TextUtils.isEmpty(sharebtns)) {
                return null;
            }
            ShareMenuItem item = new ShareMenuItem();
            JSONObject object = new JSONObject(sharebtns);
            switch (object.optString("type")) {
                case "share":
                    item.icon = "res:///" + R.drawable.share_dark;
                    break;
                case "clear_js":
                    //do nothing
                    break;
                default: {
                    item.icon = object.optString("icon").trim();
                    item.jumpUrl = object.optString("jump").trim();
                    item.title = object.optString("title").trim();
                }
            }

            // A missing "type" becomes "" through optString, which also sends it down the default
            // branch above.
            item.type = object.optString("type");
            // Any display value other than exactly "show", including a missing one, leaves the
            // button hidden.
            item.show = "show".equals(object.optString("display"));
            return item;
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof ShareMenuItem) {
            ShareMenuItem other = (ShareMenuItem) o;
            return (this.type.equals(other.type))
                    && (this.icon.equals(other.icon))
                    && (this.title.equals(other.title))
                    && (this.jumpUrl.equals(other.jumpUrl));
        }
        return false;
    }
}
