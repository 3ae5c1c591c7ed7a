/*
 * Keeps the user's privacy-policy consent in static state backed by shared preferences, and shows
 * the consent dialog. init must run first: it stores the context and loads the saved flag, and
 * saveUserAgreement writes through that stored context. showPrivacyDialog builds a non-cancelable
 * dialog whose agree and disagree buttons save the choice, dismiss the dialog and report the
 * choice through ResultCallback. The dialog text carries a red, clickable policy title that opens
 * the policy page in a viewer.
 */
package com.weltetia.mpaas.demo.switches;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.common.ui.DialogFactory;
import com.weltetia.mpaas.demo.startup.ColorParser;
import com.weltetia.common.ScreenUtils;

public class PrivacyHelper {
    static final String TAG = "PrivacyHelper";
    static private Context appContext;
    static private boolean initialized = false;
    static private boolean userAgreed = false;

    /**
     * After a successful init, later calls only log and return, as do calls with a null context;
     * an unset key reads as not agreed.
     */
    static public synchronized void init(Context context) {
        if (initialized) {
            Log.e(TAG, "has initialized");
            return;
        }
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        appContext = context;
        SharedPreferences preferences = appContext.getSharedPreferences("privace_policy", Context.MODE_PRIVATE);
        userAgreed = preferences.getBoolean("userAgree", false);
        initialized = true;
    }

    /**
     * Returns false until init loads a saved true or the user agrees in the dialog.
     */
    static public boolean isUserAgreed() {
        return userAgreed;
    }

    static private void saveUserAgreement(boolean userAgree) {
        // Skips the disk write when the value is unchanged; commit writes synchronously and its
        // result is not checked.
        if (userAgree == userAgreed) {
            return;
        }
        userAgreed = userAgree;
        SharedPreferences preferences = appContext.getSharedPreferences("privace_policy", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("userAgree", userAgreed);
        editor.commit();
    }

    static public void showPrivacyDialog(final Context context, final ResultCallback callback) {
        final Dialog dialog = DialogFactory.create(context, R.layout.dialog_privacy, R.style.Theme_AppCompat_Dialog_MinWidth);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // Sizes the window from the screen: on a 1080 by 2000 screen the dialog is 864 wide and
        // 1400 high.
        attributes.height = (int) (ScreenUtils.getScreenHeight(context) * 0.7f);
        attributes.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8f);

        dialog.getWindow().setAttributes(attributes);

        TextView textView = dialog.findViewById(R.id.comment);
        textView.setText(buildPrivacyText(context));
        textView.setTextColor(ColorParser.parseColor("#aaaaaa"));
        textView.setLinkTextColor(ColorParser.parseColor("#d9001b"));
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        dialog.findViewById(R.id.agree).setOnClickListener(v -> {
            onAgreeClicked(dialog, callback, v);
        });

        dialog.findViewById(R.id.disagree).setOnClickListener(v -> {
            onDisagreeClicked(dialog, callback, v);
        });
        // Back presses and outside touches cannot close it, so only the two buttons close it from
        // user input.
        dialog.setCancelable(false);
        dialog.show();
    }

    static private void onAgreeClicked (Dialog dialog, ResultCallback callback, View view) {
        saveUserAgreement(true);

        dialog.dismiss();

        if (callback != null) {
            callback.onResult(true);
        }
    }

    static private void onDisagreeClicked (Dialog dialog, ResultCallback callback, View view) {
        saveUserAgreement(false);
        dialog.dismiss();

        if (callback != null) {
            callback.onResult(false);
        }
    }

    static private SpannableString buildPrivacyText(final Context context) {
        String privacyComment = context.getResources().getString(R.string.privacy_comment);
        SpannableString result = new SpannableString(privacyComment);
        // The range runs from the first 《 to the first 》, with +1 because span ends are exclusive:
        // with 《 at index 4 and 》 at 9, the span covers 4 through 9.
        result.setSpan(new ForegroundColorSpan(ColorParser.parseColor("#d9001b")), privacyComment.indexOf("《"), privacyComment.indexOf("》") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        result.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the underline the base class draws but keeps the link color it applies.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                openPrivacyPolicy(context);
            }
        }, privacyComment.indexOf("《"), privacyComment.indexOf("》") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return result;
    }

    static public void openPrivacyPolicy(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://demo-portal.example/privacy/"));
        context.startActivity(intent);
    }

    /**
     * Receives true after agreement and false after refusal, in both cases after the dialog has
     * been dismissed.
     */
    static public interface ResultCallback {
        void onResult(boolean boo);
    }
}
