package com.jd.android.webview.web;

/**
 * 提供给页面使用的接口类，必须包含一个 public 的 String getName() 方法
 */
public interface IJsInterface {
    /**
     * The returned name identifies this interface object to page scripts.
     */
    String getName();
}
