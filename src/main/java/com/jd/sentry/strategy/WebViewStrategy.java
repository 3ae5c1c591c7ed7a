/*
 * Switch and reports of the WebView item, all inherited from SentryStrategy.
 */
package com.jd.sentry.strategy;

import com.jd.sentry.Configuration;

public class WebViewStrategy extends SentryStrategy {

    public WebViewStrategy() {
        super(Configuration.MODULE_WEBVIEW, Configuration.ITEM_WEBVIEW);
    }
}
