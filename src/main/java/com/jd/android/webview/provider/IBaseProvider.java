package com.jd.android.webview.provider;

/**
 * 父提供者
 */
public interface IBaseProvider {
}
