/*
 * Lets callers build the shared entity, either with every field or from five fields.
 */
package com.weltetia.common.share;

import android.graphics.Bitmap;

/**
 * The ShareInfo that callers build.
 */
public class ShareInfo extends com.weltetia.common.entity.ShareInfo {

    /**
     * Reorders link-first arguments into the parent's order, reusing the summary as the WeChat
     * text and leaving the moments text empty and the logo null.
     */
    public ShareInfo(String url, String title, String summary, String iconUrl, String from) {
        super(title, summary, summary, url, "", from, iconUrl, null);
    }

    public ShareInfo(String title, String summary, String wxcontent, String url, String wxMomentsContent,
                     String from, String iconUrl, Bitmap shareLogo) {
        super(title, summary, wxcontent, url, wxMomentsContent, from, iconUrl, shareLogo);
    }
}
