/*
 * Holds the text of one decoded scan in a public, mutable field.
 */
package com.jd.android.qrcode.scanner;

/**
 * 扫描结果
 */
public class ScanResult {
    public String text;

    public ScanResult(String text) {
        this.text = text;
    }
}
