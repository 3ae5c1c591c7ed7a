/*
 * Stand-in for Tencent Tinker (com.tencent.tinker, not served here; it cannot patch dex on the JVM).
 * Only the members that Chappie calls. The patch info of a version check.
 */
package com.tencent.tinker.loader.shareutil;

public class SharePatchInfo {
}
