/*
 * Lists the sets of barcode formats a scan can be limited to, from all codes to single formats or
 * a custom set.
 */
package com.jd.android.qrcode.scanner;

/**
 * 扫码类型
 */
public enum ScanType {
    ALL, ONE_DIMENSION, TWO_DIMENSION, ONLY_QR_CODE, ONLY_CODE_128, ONLY_EAN_13, HIGH_FREQUENCY, CUSTOM
}
