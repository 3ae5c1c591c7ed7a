/*
 * Decides, for each link a hybrid page navigates to, whether the app handles it or the WebView
 * loads it. shouldInterruptUrlOverride returns true once it has handled the link and false to let
 * the page load it. Open-app schemes are tested first. Router links are tested second. Page starts
 * are never intercepted.
 */
package com.jd.android.hybrid.urlcheck;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.hybrid.jump.JumpHandler;
import com.jd.android.hybrid.jump.JumpUtil;
import com.jd.android.hybrid.router.ClassRegistry;
import com.jd.android.hybrid.router.IModule;
import com.jd.android.hybrid.router.UrlQueryParser;
import com.jd.android.webview.web.IUrlChecker;
import com.tencent.smtt.sdk.WebView;

/**
 * Links a hybrid page opens inside the app: open-app links run their des-jump here, and
 * router://Module?key=value links show that router module (found through ClassRegistry) with the
 * query as its parameters.
 */
public final class HybridUrlChecker implements IUrlChecker {
    private final HybridActivity activity;

    public HybridUrlChecker(HybridActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldInterruptUrlOverride(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // The Intent carries only the link as data, and startJump marks the jump as coming from
        // inside a page.
        if (JumpUtil.isOpenAppScheme(uri.getScheme())) {
            JumpHandler.startJump(activity, new Intent().setData(uri));
            return true;
        }
        Class<?> module = "router".equals(uri.getScheme()) ? ClassRegistry.findClass(uri.getHost()) : null;
        // An unregistered host, or a class that does not implement IModule, returns false and the
        // WebView loads the link as usual.
        if (module == null || !IModule.class.isAssignableFrom(module)) {
            return false;
        }
        try {
            ((IModule) module.newInstance()).show(activity, UrlQueryParser.parseParams(url));
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    public boolean shouldInterruptPageStart(WebView view, String url, Bitmap favicon) {
        return false;
    }
}
