package com.weltetia.common.jdreactFramework.interfaces;

import com.facebook.react.ReactRootView;

/**
 * What a ReactFragment tells its page: the root view to show, or why it failed.
 */
public interface ReactCallback {
    void showReactView(ReactRootView reactNativeView, String title, boolean hideTopBar, String businessId, String jsUrl);

    void onReactError(int errorType, String message, String module, ReactRootView reactNativeView);
}
