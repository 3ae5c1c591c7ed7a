/*
 * Holds at most one media list in a single shared instance. putList replaces any list already
 * stored and keeps the same list object, not a copy.
 */
package com.jd.lib.unification.album.utils;

import com.jd.lib.unification.album.entity.LocalMedia;

import java.util.ArrayList;

/**
 * 相册与预览页之间按引用传递媒体列表（列表过大不适合放进 Intent）
 */
public class LocalMediaCache {
    private static final LocalMediaCache INSTANCE = new LocalMediaCache();
    private ArrayList<LocalMedia> list;

    public static LocalMediaCache getInstance() {
        return INSTANCE;
    }

    public void putList(ArrayList<LocalMedia> list) {
        this.list = list;
    }

    /**
     * 取出并清空
     */
    public ArrayList<LocalMedia> popList() {
        ArrayList<LocalMedia> result = list;
        // A second popList, or one after clear, returns null.
        list = null;
        return result;
    }

    public void clear() {
        list = null;
    }
}
