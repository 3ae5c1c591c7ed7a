/*
 * Callbacks that pass a page title and tell the UI to bind itself.
 */
package com.jd.android.webview.web;

public interface IWebUIBinder {
    void onReceivedTitle(String title);

    void onBindUI();
}
