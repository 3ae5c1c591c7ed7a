/*
 * Callback for a patch lookup, which gives either no data or patch config text that may be empty.
 */
package com.jd.chappie.server;

/**
 * 获取补丁信息回调接口
 */
public interface PatchListener {

    void onNoData();

    void onPatch(String rawJson);
}
