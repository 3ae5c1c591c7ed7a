/*
 * Contract for fetching patch info, with results delivered to the given PatchListener.
 */
package com.jd.chappie.server;

/**
 * 获取补丁信息
 */
public interface PatchRequester {
    void requestPatch(PatchListener listener);
}
