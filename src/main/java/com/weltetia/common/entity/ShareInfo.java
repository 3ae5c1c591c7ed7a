/*
 * Carries one share request as a plain holder of values. The eight-argument constructor fills the
 * texts, link, source, icon url and logo, while the channel, timeline title, QR info and the two
 * callbacks are set afterwards through setters. The fields are only stored and returned here, and
 * hasCustomCallback reports whether either callback was supplied.
 */
package com.weltetia.common.entity;

import android.graphics.Bitmap;

import com.weltetia.common.share.QrShareInfo;
import com.weltetia.common.utils.ShareUtil;

/**
 * What ShareUtil shares: texts, link, image, source, the channel or comma-separated channels, and
 * optionally the callbacks of this share itself.
 */
public class ShareInfo {
    private String title;
    private String summary;
    private String wxcontent;
    private String url;
    private String wxMomentsContent;
    private String from;
    private String iconUrl;
    private Bitmap shareLogo;
    private String channel;
    private String timelineTitle;
    private QrShareInfo qrShareInfo;
    private ShareUtil.ShareListener shareCallback;
    private ShareUtil.CallbackListener listener;

    /**
     * Leaves every field null; title, summary and the other constructor-only fields then stay
     * null, as they have no setters.
     */
    public ShareInfo() {
    }

    public ShareInfo(String title, String summary, String wxcontent, String url, String wxMomentsContent,
                     String from, String iconUrl, Bitmap shareLogo) {
        this.title = title;
        this.summary = summary;
        this.wxcontent = wxcontent;
        this.url = url;
        this.wxMomentsContent = wxMomentsContent;
        this.from = from;
        this.iconUrl = iconUrl;
        this.shareLogo = shareLogo;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getUrl() {
        return url;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /** The channels offered, comma-separated; one channel is shared without the dialog. */
    public void setChannels(String channels) {
        // Stores the whole comma-separated text as the single channel field, so getChannel returns
        // it unsplit, e.g. "a,b" comes back as "a,b".
        setChannel(channels);
    }

    public String getTimelineTitle() {
        return timelineTitle;
    }

    public void setTimelineTitle(String timelineTitle) {
        this.timelineTitle = timelineTitle;
    }

    public QrShareInfo getQrShareInfo() {
        return qrShareInfo;
    }

    public void setQrShareInfo(QrShareInfo qrShareInfo) {
        this.qrShareInfo = qrShareInfo;
    }

    /**
     * True when at least one of shareCallback or listener is non-null; with both null it is false.
     */
    public boolean hasCustomCallback() {
        return shareCallback != null || listener != null;
    }

    public ShareUtil.ShareListener getShareCallback() {
        return shareCallback;
    }

    public void setShareCallback(ShareUtil.ShareListener shareCallback) {
        this.shareCallback = shareCallback;
    }

    public ShareUtil.CallbackListener getListener() {
        return listener;
    }

    public void setListener(ShareUtil.CallbackListener listener) {
        this.listener = listener;
    }
}
