/*
 * Mutable holder for share-menu state: the share parameters, visibility, listeners, and the URL,
 * image, text and callback names a page supplies.
 */
package com.jd.android.hybrid.sharemenu;

import com.weltetia.common.share.ShareParams;
import com.weltetia.common.utils.ShareUtil;

/**
 * 分享数据
 */
public final class ShareData {
    public ShareParams params;
    public boolean visible;
    public ShareUtil.CallbackListener listener;

    public String url;
    public String imageUrl;
    public String text;
    public ShareUtil.ShareListener shareCallback;
    public String scanCallback;
    public String contactsCallback;

    /**
     * params always starts as a fresh ShareParams and is never null here; both listeners start
     * null.
     */
    public ShareData() {
        params = new ShareParams();
        listener = null;
        shareCallback = null;
    }
}
