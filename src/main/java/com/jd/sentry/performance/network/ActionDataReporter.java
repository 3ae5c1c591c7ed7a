/*
 * Sends captured network transactions and WebView load records to the reporting strategies held in
 * the Sentry config, or to StrategyManager for exceptions, and drops any URL that contains
 * "shooter". WebView records live in ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP, keyed by URL.
 * Each single-record report removes its own entry and then calls prompt. prompt sends every
 * remaining valid record in one batch and clears the map, so one report also flushes whatever else
 * is pending.
 */
package com.jd.sentry.performance.network;

import android.text.TextUtils;

import com.jd.lib.report.core.StrategyManager;
import com.jd.lib.report.core.util.NetworkUtils;
import com.jd.sentry.Sentry;
import com.jd.sentry.performance.network.instrumentation.NetworkTransaction;
import com.jd.sentry.performance.network.instrumentation.WebViewTransactionData;
import com.jd.sentry.performance.network.instrumentation.webview.ShooterWebviewInstrumentation;

import java.util.ArrayList;
import java.util.Map;

public class ActionDataReporter {

    /**
     * True only when the URL passes filterReportUrl and the error message does not contain
     * "java.io.IOException : Canceled". A null or empty message passes, so a transaction with no
     * error text is still reported.
     */
    private static boolean canReportException(NetworkTransaction networkTransaction) {
        return !filterReportUrl(networkTransaction.getUrl())
                && !(!TextUtils.isEmpty(networkTransaction.getErrorMessage())
        && networkTransaction.getErrorMessage().contains("java.io.IOException : Canceled"));
    }

    public static boolean filterReportUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("shooter");
    }

    /**
     * Entries whose isValideData is false are dropped without being reported, because the whole
     * map is cleared after the loop. The map is emptied before reportAll runs, so records added
     * during that call are not cleared here.
     */
    private static void prompt() {
        if (ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.size() > 0) {
            ArrayList webviewDatas = new ArrayList<>();
            for (Map.Entry<String, WebViewTransactionData> entry : ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.entrySet()) {
                WebViewTransactionData webViewTransactionData = entry.getValue();
                if (webViewTransactionData.isValideData()) {
                    webviewDatas.add(webViewTransactionData.data2HashMap());
                }
            }
            ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.clear();
            Sentry.getSentryConfig().getWebviewStrategy().reportAll(webviewDatas);
        }
    }

    /**
     * Unlike reportException, this does not check the error message; only the URL filter applies.
     */
    public static void report(NetworkTransaction networkTransaction) {
        if (networkTransaction != null && !filterReportUrl(networkTransaction.getUrl())) {
            Sentry.getSentryConfig().getNetworkStrategy().report(networkTransaction.toReportData());
        }
    }

    /**
     * Goes through the StrategyManager singleton with a fixed string argument instead of the
     * config's network strategy.
     */
    public static void reportException(NetworkTransaction networkTransaction) {
        if (networkTransaction != null && canReportException(networkTransaction)) {
            StrategyManager.getInstance().report(networkTransaction.toReportData(), "1.8.8.14");
        }
    }

    /**
     * The same errorCode is written as both status and error code, and the current network type is
     * stamped before the record is reported at once. The overload used removes the entry by the
     * record's own getUrl, not by this url argument.
     */
    public static void updateErrorMessage(final String url, final int errorCode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebViewTransactionData webViewTransactionData = ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.get(url);
        if (webViewTransactionData == null) {
            return;
        }
        webViewTransactionData.setStatusCode(errorCode);
        webViewTransactionData.setErrorCode(errorCode);
        webViewTransactionData.setNetworkType(NetworkUtils.getNetworkType(Sentry.getApplication()));
        webviewDataReport(webViewTransactionData);
    }

    /**
     * The record is sent only if it exists and has a non-empty URL. The map entry for url is
     * removed either way, and prompt then flushes the rest.
     */
    public static void webviewDataReport(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebViewTransactionData webViewTransactionData = ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.get(url);
        if (webViewTransactionData != null && !TextUtils.isEmpty(webViewTransactionData.getUrl())) {
            Sentry.getSentryConfig().getWebviewStrategy().report(webViewTransactionData.data2HashMap());
        }
        ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.remove(url);
        prompt();
    }

    /**
     * A null record still triggers prompt, so pending entries are flushed even when there is
     * nothing to send.
     */
    public static void webviewDataReport(WebViewTransactionData webViewTransactionData) {
        if (webViewTransactionData != null) {
            Sentry.getSentryConfig().getWebviewStrategy().report(webViewTransactionData.data2HashMap());
            ShooterWebviewInstrumentation.WEBVIEW_DATA_MAP.remove((webViewTransactionData.getUrl()));
        }
        prompt();
    }
}
