/*
 * Hosts a QRCodeScanView as its whole content and acts as its callback, tying camera start and
 * stop to the activity being visible.
 */
package com.jd.lib.un.scan.simple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jd.android.qrcode.scanner.ScanCallback;
import com.jd.android.qrcode.scanner.view.QRCodeScanView;

/**
 * A full-screen camera scan that returns the first code's text in the result extra "scanResult";
 * it closes with RESULT_CANCELED when the camera can't be opened.
 */
public class SimpleScannerActivity extends Activity implements ScanCallback {
    private QRCodeScanView scanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scanView = new QRCodeScanView(this, null);
        scanView.setScanListener(this);
        setContentView(scanView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarted each time the activity becomes visible, because onStop stops the camera.
        scanView.startCamera();
        scanView.startScan();
    }

    @Override
    protected void onStop() {
        scanView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        scanView.release();
        super.onDestroy();
    }

    @Override
    public void onResult(String text) {
        // The result is set before finish so it reaches the caller.
        setResult(RESULT_OK, new Intent().putExtra("scanResult", text));
        finish();
    }

    @Override
    public void onTorchChanged(boolean enabled) {
    }

    @Override
    public void onScanFinished() {
        // Ends without setResult, so the caller gets RESULT_CANCELED and no data.
        finish();
    }
}
