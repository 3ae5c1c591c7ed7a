/*
 * Receives a scan's decoded text, changes in torch state, and the end of scanning.
 */
package com.jd.android.qrcode.scanner;

public interface ScanCallback {
    void onResult(String text);

    void onTorchChanged(boolean enabled);

    void onScanFinished();
}
