/*
 * Stand-in for Tencent Tinker (com.tencent.tinker, not served here; it cannot patch dex on the JVM).
 * Only the members that Chappie calls.
 */
package com.tencent.tinker.lib.service;

public class PatchResult {

    public final boolean isSuccess;
    public final String rawPatchFilePath;
    public final long costTime;

    public PatchResult(boolean isSuccess, String rawPatchFilePath, long costTime) {
        this.isSuccess = isSuccess;
        this.rawPatchFilePath = rawPatchFilePath;
        this.costTime = costTime;
    }

    @Override
    public String toString() {
        return "PatchResult{isSuccess=" + isSuccess + ", rawPatchFilePath=" + rawPatchFilePath + ", costTime=" + costTime + "}";
    }
}
