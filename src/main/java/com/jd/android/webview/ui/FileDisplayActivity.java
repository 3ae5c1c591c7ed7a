/*
 * Shows a local file inside the X5 reader, hosted by a FileReaderView from the layout. display
 * starts the activity from the application context and passes the path as the "path" extra.
 * onCreate finishes at once when that extra is missing or empty. Otherwise it asks the reader
 * whether it can open the file's extension and then opens the file, showing a toast when preOpen
 * refuses. onDestroy stops the reader, and the toolbar's home item closes the screen.
 */
package com.jd.android.webview.ui;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.jd.android.webview.R;
import com.jd.android.webview.WebSdk;
import com.jd.android.webview.utils.StatusBarUtil;

/**
 * 用浏览器插件打开文件
 */
public class FileDisplayActivity extends AppCompatActivity {

    private FileReaderView mDocumentReaderView;
    private Toolbar mTitleToolBar;

    /**
     * Needs WebSdk.init to have run first, because getApp() is null before that.
     */
    public static void display(String path){
        Intent intent = new Intent(WebSdk.getApp(), FileDisplayActivity.class);
        intent.putExtra("path", path);
        // Required because the activity is started from an Application, not from an Activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WebSdk.getApp().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Early exits run before setContentView, so mDocumentReaderView stays null in those cases;
        // onDestroy guards against that.
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        String destFileName = intent.getStringExtra("path");
        if (TextUtils.isEmpty(destFileName)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_file_display);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mDocumentReaderView = findViewById(R.id.documentReaderView);
        if (!TextUtils.isEmpty(destFileName)) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("filePath", destFileName);
                // Temporary files go to the app-specific external directory "tbs_display". Any
                // exception in this block, including a null directory, is printed, and the screen
                // stays open with no document.
                bundle.putString("tempPath", WebSdk.getApp().getExternalFilesDir("tbs_display").getAbsolutePath());
                // The extension is the text after the last dot, for example "/sdcard/a.report.pdf"
                // gives "pdf".
                boolean result = mDocumentReaderView.readerView.preOpen(FileReaderView.getFileExtension(destFileName), false);
                if (result) {
                    mDocumentReaderView.readerView.openFile(bundle);
                } else {
                    Toast.makeText(mDocumentReaderView.context, "文件打开失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mDocumentReaderView.context, "文件路径无效！", Toast.LENGTH_SHORT).show();
        }
        // The title bar is set up whether or not the file opened.
        initTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDocumentReaderView != null && mDocumentReaderView.readerView != null) {
            mDocumentReaderView.readerView.onStop();
        }
    }

    private void initTitle(){
        StatusBarUtil.setColor(FileDisplayActivity.this, ContextCompat.getColor(FileDisplayActivity.this, R.color.colorWebviewFileDisplay), 0);
        mTitleToolBar = findViewById(R.id.title_tool_bar);
        initToolBar();
    }

    private void initToolBar() {
        // Making the toolbar the action bar routes its home item to onOptionsItemSelected, and the
        // default title text is hidden.
        setSupportActionBar(mTitleToolBar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        ContextCompat.getColor(FileDisplayActivity.this, R.color.colorWebviewFileDisplay);
        mTitleToolBar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.icon_websdk_actionbar_more));
    }

    public void handleFinish() {
        supportFinishAfterTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity after any shared-element transition, and super still
        // handles the item as well.
        if (item.getItemId() == android.R.id.home) {
            handleFinish();
        }
        return super.onOptionsItemSelected(item);
    }
}
