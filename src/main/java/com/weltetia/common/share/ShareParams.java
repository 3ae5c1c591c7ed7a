package com.weltetia.common.share;

/**
 * The share parameters a web page sets through the hybrid bridge; starts empty.
 */
public class ShareParams extends com.weltetia.common.entity.ShareInfo {
}
