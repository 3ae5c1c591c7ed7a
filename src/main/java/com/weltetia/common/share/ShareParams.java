package com.weltetia.common.share;

/**
 * The share parameters a web page sets through the hybrid bridge; starts empty.
 */
public class ShareParams extends com.weltetia.common.entity.ShareInfo {

    public ShareParams() {
    }

    /** A page's share: title, text (WeChat's too), link and icon. */
    public ShareParams(String title, String content, String url, String iconUrl) {
        super(title, content, content, url, "", "", iconUrl, null);
    }
}
