/*
 * Builds a ShareInfo from the bundle's string keys and, when qrparam is present, attaches QR share
 * data parsed from that JSON. It then either sends the share directly to one channel or shows the
 * share dialog, and finally closes the InterfaceActivity host. A context that is not an Activity
 * returns before anything is read.
 */
package com.jd.android.hybrid.jump.deshandler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.android.hybrid.json.JsonParser;
import com.jd.android.webview.utils.Logger;
import com.weltetia.common.share.QrShareInfo;
import com.weltetia.common.share.ShareInfo;
import com.weltetia.common.utils.ShareUtil;

import org.json.JSONObject;

/**
 * 跳转分享
 */

public class JumpToShare extends BaseDesJump {

    @Override
    public void forward(Context cxt, Bundle bundle) {
        if(!(cxt instanceof Activity)){
            return;
        }
        // Each missing key defaults to an empty string, so the ShareInfo never receives null for
        // these fields.
        String title = bundle.getString("title", "");//标题title
        String content = bundle.getString("content", "");//副标题content
        String shareUrl = bundle.getString("shareUrl", "");//url----页面地址
        String iconUrl = bundle.getString("iconUrl", "");//url----图标地址
        String source = bundle.getString("from", "");//来源
        String channelType = bundle.getString("channel", "");//分享渠道
        String shareActionType = bundle.getString("shareActionType", "");//分享方式
        String qrParam = bundle.getString("qrparam","");//二维码参数
        Logger.d(TAG, "current activity: " + cxt.getClass().getName());
		Logger.d(TAG," forwardShare -->> title : " + title + ", content : " + content + ", shareUrl : " + shareUrl + ", iconUrl : " + iconUrl + ", from : " + source);
        ShareInfo shareInfo = new ShareInfo(title, content, content, shareUrl, "", source, iconUrl, null);
        String timeLineTitle = bundle.getString("timeline_title", ""); // 微信朋友圈标题timeline_title
        shareInfo.setTimelineTitle(timeLineTitle);
        //二维码分享参数
        if(!TextUtils.isEmpty(qrParam)){
            JSONObject qrJson = JsonParser.parse(qrParam);
            // QR data is attached only when the parsed object has more than two keys. For example,
            // an object with only top_pic and slogan is ignored. Any key that is absent becomes an
            // empty string through optString.
            if(qrJson.length() > 2){
                shareInfo.setQrShareInfo(new QrShareInfo(qrJson.optString("top_pic"),
                        qrJson.optString("slogan"),qrJson.optString("mid_pic"),
                        qrJson.optString("qr_title"),qrJson.optString("qr_content")));
                // qr_direct is set on the QrShareInfo that was just attached, so it applies only
                // inside this branch.
                shareInfo.getQrShareInfo().qrDirect = qrJson.optString("qr_direct");
            }
        }
        if(!TextUtils.isEmpty(channelType)){
            shareInfo.setChannel(channelType);
        }

        // Default action: a single channel with no comma, such as a channel value of wx, gives O
        // (direct send). An empty channel or a value like a,b gives P (dialog).
        if (TextUtils.isEmpty(shareActionType)) {
            if (!TextUtils.isEmpty(shareInfo.getChannel()) && !shareInfo.getChannel().contains(",")) {//只有一个渠道时
                shareActionType = "O";
            } else {
                shareActionType = "P";
            }
        }

        // Any value other than O, including an unknown one passed in the bundle, shows the dialog.
        if ("O".equals(shareActionType)) {
            ShareUtil.sendShareDirectly((Activity) cxt, shareInfo);
        } else {
            ShareUtil.showShareDialog((Activity) cxt, shareInfo);
        }
        finishInterfaceActivity(cxt);
    }
}
