/*
 * Entry screen for the scanner module, with one button that opens the camera scanner and one that
 * opens the QR generator. Each time the screen starts on Android 6.0 or later, it checks the
 * camera and storage-read permissions and, if any is missing, requests all of them. The result
 * handler shows a toast naming the first permission that was denied.
 */
package com.weltetia.mpaas.demo.modules.scanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.modules.BaseActionBarActivity;

public class ScannerMainActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Both permissions are requested together under request code 1, the code that
     * onRequestPermissionsResult matches.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.modules.scanner.ScannerMainActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_main);
        Button gotoScanner = findViewById(R.id.bt_goto_scanner);
        Button generateQRCode = findViewById(R.id.bt_generate_qrcode);

        gotoScanner.setOnClickListener(this);
        generateQRCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_goto_scanner) {
            Intent intent = new Intent(this, ScannerActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.bt_generate_qrcode) {
            Intent intent = new Intent(this, GenerateQRCodeActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because this runs in onStart, the check repeats each time the screen becomes visible,
        // including after returning from either child screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !applyStatusBarColor()) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

    }

    /**
     * Returns true when the list is empty or every permission is granted, and returns false at the
     * first one that is missing.
     */
    private boolean applyStatusBarColor() {
        if (permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // For results [GRANTED, DENIED], the loop toasts the second permission and
                // returns, so at most one denial is reported. An empty result array reports
                // nothing.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            String permission = permissions[i];
                            Toast.makeText(this, permission + "权限被拒绝", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
        }
    }

    @Override
    public String getModuleName() {
        // Unlike the other two scanner screens, which return null, this module name comes from a
        // string resource.
        return this.getResources().getString(R.string.scanner_module_name);
    }
}
