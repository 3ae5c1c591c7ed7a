/*
 * Runs one share as its own screen. ShareUtil parks the content and listeners in static fields
 * through setPending and then starts it, and onCreate either shows the channel dialog or goes
 * straight to one channel. shareTo copies the link itself or sends a text intent to the channel's
 * app and waits in onActivityResult, and the outcome is reported through end, which clears the
 * statics, tells the ShareListener and finishes.
 */
package com.weltetia.common.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.weltetia.common.entity.ShareInfo;
import com.weltetia.common.res.R;
import com.weltetia.common.utils.ShareUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The share screen ShareUtil starts: the channel dialog, or the one channel at once; it hands the
 * content to the channel's app, waits for its result and tells the caller's listeners.
 */
public class ShareActivity extends Activity {
    public static final String EXTRA_DIRECT = "direct";
    private static final int REQUEST_SHARE = 1;
    private static final String STATE_CHANNEL = "channel";
    /**
     * CHANNELS and PACKAGES are parallel by index, and so is the string array of labels read in
     * showChannels; a null package marks the copy-link channel.
     */
    private static final List<String> CHANNELS = Arrays.asList(ShareUtil.CHANNEL_WX_FRIENDS,
            ShareUtil.CHANNEL_WX_MOMENTS, ShareUtil.CHANNEL_QQ, ShareUtil.CHANNEL_WEIBO, ShareUtil.CHANNEL_COPY_URL);
    private static final String[] PACKAGES = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq",
            "com.sina.weibo", null};

    private static ShareInfo shareInfo;
    private static ShareUtil.ShareListener shareListener;
    private static ShareUtil.CallbackListener callbackListener;

    private String channel;

    public static void setPending(ShareInfo info, ShareUtil.ShareListener listener,
                                  ShareUtil.CallbackListener callback) {
        shareInfo = info;
        shareListener = listener;
        callbackListener = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without pending content nothing can be shared, so the screen closes without calling any
        // listener.
        if (shareInfo == null) {
            finish();
        } else if (savedInstanceState != null && savedInstanceState.getString(STATE_CHANNEL) != null) {
            channel = savedInstanceState.getString(STATE_CHANNEL);
        } else if (getIntent().getBooleanExtra(EXTRA_DIRECT, false)) {
            shareTo(shareInfo.getChannel());
        } else {
            showChannels();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CHANNEL, channel);
    }

    private void showChannels() {
        final List<String> offered = new ArrayList<>();
        List<String> names = new ArrayList<>();
        String[] labels = getResources().getStringArray(R.array.share_channel_names);
        String wanted = shareInfo.getChannel();
        for (int i = 0; i < CHANNELS.size(); i++) {
            // The channel field is a comma list matched exactly against each constant, without
            // trimming; for example "QQfriends,CopyURL" offers QQ then copy link, in CHANNELS
            // order whatever the order of the list.
            if (TextUtils.isEmpty(wanted) || Arrays.asList(wanted.split(",")).contains(CHANNELS.get(i))) {
                offered.add(CHANNELS.get(i));
                names.add(labels[i]);
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.share_dialog_title)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareTo(offered.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        end(RESULT_CANCELED, null);
                    }
                })
                .show();
    }

    private void shareTo(String channel) {
        this.channel = channel;
        int index = CHANNELS.indexOf(channel);
        // A channel outside CHANNELS, including a null one in direct mode, ends in onError with a
        // message.
        if (index < 0) {
            end(RESULT_FIRST_USER, getString(R.string.share_unknown_channel));
            return;
        }
        if (callbackListener != null) {
            callbackListener.onClick(channel);
        }
        // Copy link never leaves the app: the URL goes on the clipboard, labelled with the title,
        // and the share counts as complete.
        if (PACKAGES[index] == null) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(shareInfo.getTitle(), shareInfo.getUrl()));
            Toast.makeText(this, R.string.share_link_copied, Toast.LENGTH_SHORT).show();
            end(RESULT_OK, null);
            return;
        }
        // Moments uses its own timeline title when one is set; every other channel uses the plain
        // title.
        String title = ShareUtil.CHANNEL_WX_MOMENTS.equals(channel) && !TextUtils.isEmpty(shareInfo.getTimelineTitle())
                ? shareInfo.getTimelineTitle() : shareInfo.getTitle();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(PACKAGES[index])
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, shareInfo.getSummary() + " " + shareInfo.getUrl())
                .putExtra("appId", ShareUtil.getConfig().getAppId(channel));
        // When no installed app handles the intent for that package, the share fails with a
        // message instead of starting.
        if (send.resolveActivity(getPackageManager()) == null) {
            end(RESULT_FIRST_USER, getString(R.string.share_app_not_installed));
            return;
        }
        startActivityForResult(send, REQUEST_SHARE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE) {
            // Any result other than RESULT_OK, including one the channel's app leaves unset, is
            // reported as a cancel.
            end(resultCode == RESULT_OK ? RESULT_OK : RESULT_CANCELED, null);
        }
    }

    /** Tells the listener the outcome (the user hears of an error) and closes the share screen. */
    private void end(int result, String error) {
        // Reading the listener before setPending clears the statics lets this share still be
        // reported, and clearing first means a listener that starts another share keeps that
        // share's pending state.
        ShareUtil.ShareListener listener = shareListener;
        setPending(null, null, null);
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
        if (listener != null) {
            if (result == RESULT_OK) {
                listener.onComplete(channel);
            } else if (result == RESULT_CANCELED) {
                listener.onCancel(channel);
            } else {
                listener.onError(channel, error);
            }
        }
        finish();
    }
}
