package com.weltetia.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.weltetia.common.entity.ShareInfo;
import com.weltetia.common.share.ShareActivity;

/**
 * Shares a ShareInfo through the share screen (ShareActivity): WeChat friends and moments, QQ and
 * Weibo go to those apps through Android's share intent with the app ids of the Config; CopyURL puts
 * the link on the clipboard.
 */
public class ShareUtil {
    public static final String CHANNEL_WX_FRIENDS = "Wxfriends";
    public static final String CHANNEL_WX_MOMENTS = "Wxmoments";
    public static final String CHANNEL_QQ = "QQfriends";
    public static final String CHANNEL_WEIBO = "Sinaweibo";
    public static final String CHANNEL_COPY_URL = "CopyURL";

    /** Action that starts the share screen; unset, it is the app's package + ".ACTION_SHARE_UTIL_ACTIVITY". */
    public static String shareActivityAction;

    private static Config config = Config.create();

    public static void init(Application application, Config config) {
        ShareUtil.config = config;
    }

    public static Config getConfig() {
        return config;
    }

    /** One channel is shared at once; several channels, or none given (all), are offered in the dialog. */
    public static void share(Activity activity, ShareInfo shareInfo) {
        share(activity, shareInfo, null, null);
    }

    public static void share(Activity activity, ShareInfo shareInfo, ShareListener shareListener,
                             CallbackListener callbackListener) {
        String channel = shareInfo.getChannel();
        start(activity, shareInfo, shareListener, callbackListener,
                !TextUtils.isEmpty(channel) && !channel.contains(","));
    }

    public static void showShareDialog(Activity activity, ShareInfo shareInfo) {
        start(activity, shareInfo, null, null, false);
    }

    /** Shares to the ShareInfo's one channel; an unknown or empty channel ends in onError. */
    public static void sendShareDirectly(Activity activity, ShareInfo shareInfo) {
        start(activity, shareInfo, null, null, true);
    }

    private static void start(Activity activity, ShareInfo shareInfo, ShareListener shareListener,
                              CallbackListener callbackListener, boolean direct) {
        ShareActivity.setPending(shareInfo, shareListener, callbackListener);
        String action = shareActivityAction != null ? shareActivityAction
                : activity.getPackageName() + ".ACTION_SHARE_UTIL_ACTIVITY";
        activity.startActivity(new Intent(action).setPackage(activity.getPackageName())
                .putExtra(ShareActivity.EXTRA_DIRECT, direct));
    }

    /** Hears how a share ended. */
    public interface ShareListener {
        void onComplete(String channel);

        void onCancel(String channel);

        void onError(String channel, String message);
    }

    /** Hears which channel is being shared to. */
    public interface CallbackListener {
        void onClick(String channel);
    }

    public static class Config {
        private String weixinAppId;
        private String qqAppId;
        private String weiboAppId;

        public static Config create() {
            return new Config();
        }

        public Config setWeixinAppId(String weixinAppId) {
            this.weixinAppId = weixinAppId;
            return this;
        }

        public Config setQqAppId(String qqAppId) {
            this.qqAppId = qqAppId;
            return this;
        }

        public Config setWeiboAppId(String weiboAppId) {
            this.weiboAppId = weiboAppId;
            return this;
        }

        /** The app id a channel's app is given. */
        public String getAppId(String channel) {
            if (CHANNEL_WX_FRIENDS.equals(channel) || CHANNEL_WX_MOMENTS.equals(channel)) {
                return weixinAppId;
            }
            return CHANNEL_QQ.equals(channel) ? qqAppId : CHANNEL_WEIBO.equals(channel) ? weiboAppId : null;
        }
    }
}
