/*
 * Provider contract that supplies web-view configuration strings.
 */
package com.jd.android.webview.provider;

public interface IWebViewProvider extends IBaseProvider {

    String getUserAgent();

    String getPhoneBasicInfo();

    String getIndexHtml();

    String getOpenAppScheme();
}
