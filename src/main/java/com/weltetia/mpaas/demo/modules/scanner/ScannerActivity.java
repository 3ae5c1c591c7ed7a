/*
 * Camera QR scanning screen that can also decode an image picked from the gallery. The scan view's
 * camera follows the activity lifecycle: the camera and scanning start in onStart, the camera
 * stops in onStop, and the view is released in onDestroy. Results come through the inner listener,
 * which shows the text in a toast and resumes scanning. A picked image comes back in
 * onActivityResult, where its URI is resolved to a file path that is handed to the scan view to
 * decode.
 */
package com.weltetia.mpaas.demo.modules.scanner;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jd.android.qrcode.scanner.ScanCallback;
import com.jd.android.qrcode.scanner.view.BaseScanView;
import com.jd.android.qrcode.scanner.view.QRCodeScanView;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.modules.BaseActionBarActivity;

/**
 * 扫描界面
 * 支持从相册选取图片识别
 */
public class ScannerActivity extends BaseActionBarActivity {

    /**
     * Assigned in onCreate and used by every lifecycle method and by the listener, so it must be
     * set before onStart runs.
     */
    QRCodeScanView scanView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.modules.scanner.ScannerActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        scanView = findViewById(R.id.qrcode_scanner);
        scanView.setScanListener(new ScanResultListener());

        Button photoPickerButton = findViewById(R.id.bt_photo_picker);
        photoPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 666 links this picker launch to the check in onActivityResult.
                startActivityForResult(openAlbumIntent, 666);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanning restarts on any return to this screen, whether or not an image was picked.
        scanView.startScan();

        if (resultCode == Activity.RESULT_OK && requestCode == 666 && data != null) {
            String imgPath = null;
            // From KitKat on, a picked image can come back as a document URI, which needs the
            // resolution in getPathFromIntent; on older releases the URI is queried directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                imgPath = getPathFromIntent(data);
            } else {
                imgPath = getPathFromLegacyIntent(data);
            }
            ((BaseScanView) scanView).decodeImage(imgPath);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getPathFromIntent(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        // Document URIs are split by authority. A media document id like image:42 gives the part
        // after the colon as the _ID selection on the external images table. A downloads id is
        // appended to the public downloads URI.
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryFilePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // The downloads id is parsed as a long, so a non-numeric id leaves the path null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = queryFilePath(contentUri, null);
                } catch (NumberFormatException e) {
                    imagePath = null;
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A content URI that is not a document is queried as it is, while a file URI already
            // holds the path, so it needs no query.
            imagePath = queryFilePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        return imagePath;
    }

    private String getPathFromLegacyIntent(Intent data) {
        String imagePath = null;
        Uri uri = data.getData();
        imagePath = queryFilePath(uri, null);
        return imagePath;
    }

    private String queryFilePath(Uri uri, String selection) {
        String path = null;
        // Only the first row's data column is read. A null or empty cursor gives a null path, and
        // any cursor that is returned is closed.
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    @Override
    public String getModuleName() {
        return null;
    }

    public class ScanResultListener implements ScanCallback {

        @Override
        public void onResult(String string) {
            // After the toast, resumeScan lets the view go on to the next code.
            Toast.makeText(ScannerActivity.this, "扫描结果: " + string , Toast.LENGTH_SHORT).show();
            scanView.resumeScan();
        }

        /**
         * 环境亮度变化
         * @param on 环境是否过暗
         */
        @Override
        public void onTorchChanged(boolean on) {
            //显示在扫码框内的提示文字
            String oldTipText = scanView.getScanBoxView().getTipText();

            // The hint is added only when it is absent and removed only when it is present, so
            // repeated calls with the same flag change nothing. For a tip T, on gives T plus the
            // hint and off gives T again. Removal cuts off everything from the hint onward.
            if (on) {
                if (!oldTipText.contains("\n环境过暗，请打开闪光灯")) {
                    oldTipText += "\n环境过暗，请打开闪光灯";
                    scanView.getScanBoxView().setTipText(oldTipText);
                }
            } else {
                if (oldTipText.contains("\n环境过暗，请打开闪光灯")) {
                    int index = oldTipText.indexOf("\n环境过暗，请打开闪光灯");
                    oldTipText = oldTipText.substring(0, index);
                    scanView.getScanBoxView().setTipText(oldTipText);
                }
            }
        }

        @Override
        public void onScanFinished() {
            // Only a fixed toast is shown here; scanning is not restarted.
            Toast.makeText(ScannerActivity.this, "打开相机出错", Toast.LENGTH_SHORT).show();
        }
    }
}
