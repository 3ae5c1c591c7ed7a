/*
 * Keeps the ordered list of share-menu buttons, driven by update calls with parsed items. Items
 * are matched with ShareMenuItem.equals, so a shown item is added only when no equal item is
 * present, and a hidden one removes a match. Two special types, "clear_js" and "hidemore", both
 * empty the list.
 */
package com.jd.android.hybrid.sharemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享按钮列表
 */
public final class ShareItemList {

    public List<ShareMenuItem> items;

    public ShareItemList() {
        clear();
    }

    private boolean contains(ShareMenuItem item) {
        // k ends at the last matching index; any match at all means the item is contained.
        int k = -1;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).equals(item)) {
                k = i;
            }
        }
        if (k >= 0) {
            return true;
        }
        return false;
    }

    /**
     * 清空列表
     */
    public final void clear() {
        // Replaces the list with a new instance instead of clearing it, so a reference taken
        // earlier keeps the old contents.
        this.items = new ArrayList();
    }

    /**
     * 更新按钮
     */
    public final void update(ShareMenuItem item) {
        if (item == null) {
            return;
        }
        // 清除按钮列表
        if ("clear_js".equals(item.type)) {
            this.items = new ArrayList<>();
            return;
        }
        // 隐藏右侧所有按钮
        if ("hidemore".equals(item.type)) {
            this.items = new ArrayList<>();
            return;
        }
        // 更新按钮列表
        if (item.show) {
            if (!contains(item)) {
                this.items.add(item);
            }
        } else {
            // remove deletes only the last equal entry, which is enough because add never inserts
            // a duplicate.
            remove(item);
        }
    }

    private void remove(ShareMenuItem item) {
        int k = -1;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).equals(item)) {
                k = i;
            }
        }
        if (k >= 0) {
            this.items.remove(k);
        }
    }
}
