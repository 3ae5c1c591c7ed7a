/*
 * Turns a request bundle into a destination jump. handleDesJumpRequest wraps the bundle in an
 * Intent, and gotoAction takes the extras back out and calls the subclass's forward only when the
 * context is an Activity. Subclasses use forwardM and finishInterfaceActivity so that the
 * InterfaceActivity host closes once the jump is dispatched. getInterfaceIntent builds the Intent
 * that starts that host.
 */
package com.jd.android.hybrid.jump.deshandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.hybrid.activity.InterfaceActivity;

/**
 * 目的跳转信息处理
 */

public abstract class BaseDesJump {

    /**
     * Subclasses that log with TAG get this base class name unless they declare their own TAG, as
     * JumpToNativeScan does.
     */
    protected final String TAG = BaseDesJump.class.getSimpleName();

    /**
     * A null bundle is replaced by an empty one, so forward still runs, with an empty Bundle, when
     * the context is an Activity.
     */
    public void handleDesJumpRequest(Context context, Bundle bundle) {
        if (null == bundle) {
            bundle = new Bundle();
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        gotoAction(context, intent);
    }

    /**
     * A context that is not an Activity is dropped silently, and forward is never called for it.
     */
    private void gotoAction(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        if (null != b && context instanceof Activity) {
            forward(context, b);
        }
    }

    /**
     * This is a static helper. A null bundle becomes an empty one, so the Intent still targets
     * InterfaceActivity but carries no extras.
     */
    public static Intent getInterfaceIntent(Context context, Bundle bundle) {
        if (null == bundle) {
            bundle = new Bundle();
        }
        Intent intent = new Intent(context, InterfaceActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 抽象转发方法
     */
    public abstract void forward(Context context, Bundle b);

    /**
     * Only an InterfaceActivity is finished; a HybridActivity or any other context stays open.
     */
    protected void finishInterfaceActivity(Context cxt) {
        if (cxt instanceof InterfaceActivity) {
            ((Activity) cxt).finish();
        }
    }


    /**
     * 转至M页
     */
    protected void forwardM(Context cxt, Bundle bundle) {
        // A null context does nothing. Otherwise the host is finished even when the bundle is null
        // or its url is empty, so no page is loaded in that case.
        if (null != cxt) {
            if (null != bundle) {
                String url = bundle.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    HybridActivity.loadUrl(cxt, url, "M页");
                }
            }
            finishInterfaceActivity(cxt);
        }
    }
}
