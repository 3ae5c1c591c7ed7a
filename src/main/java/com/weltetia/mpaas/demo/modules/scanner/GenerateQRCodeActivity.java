/*
 * Screen that turns text the user enters into a QR code bitmap. A click checks the text, then an
 * AsyncTask encodes it off the main thread at a size of 200 dp converted to pixels. Back on the
 * main thread, the task shows the bitmap in the image view, or shows a failure toast when the
 * encoder returns null.
 */
package com.weltetia.mpaas.demo.modules.scanner;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jd.android.qrcode.scanner.encode.QRCodeEncoder;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.common.ScreenUtils;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.modules.BaseActionBarActivity;

public class GenerateQRCodeActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.modules.scanner.GenerateQRCodeActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_qrcode);

        final EditText inputEditText = findViewById(R.id.et_input);
        Button generateButton = findViewById(R.id.bt_generate_qrcode);
        final ImageView qrCodeView = findViewById(R.id.iv_qrcode);

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = inputEditText.getText().toString();
                // Empty input stops here with a toast, and no task is started.
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(GenerateQRCodeActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A new task is built on every click because an AsyncTask instance can run only
                // once. Several clicks can therefore encode at the same time, and the last task to
                // finish sets the image.
                AsyncTask<Void, Void, Bitmap> asyncTask = new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        return generateBitmap(params);
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        showBitmap(bitmap);
                    }

                    protected Bitmap generateBitmap(Void... params) {
                        // The side length passed to the encoder is in pixels, so the same 200 dp
                        // gives a larger bitmap on a denser screen.
                        int qrCodeSize = ScreenUtils.dip2px(GenerateQRCodeActivity.this, 200.0F);
                        Bitmap bitmap = QRCodeEncoder.createQRCode(text, qrCodeSize);
                        return bitmap;
                    }

                    protected void showBitmap(Bitmap bitmap) {
                        // A null bitmap from the encoder is reported as a failure toast instead of
                        // clearing the image view.
                        if (bitmap != null) {
                            qrCodeView.setImageBitmap(bitmap);
                        } else {
                            Toast.makeText(GenerateQRCodeActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                asyncTask.execute();
            }
        });

    }
    @Override
    public String getModuleName() {
        // No module name is given here, unlike the scanner's main screen, which returns a string
        // resource.
        return null;
    }
}
