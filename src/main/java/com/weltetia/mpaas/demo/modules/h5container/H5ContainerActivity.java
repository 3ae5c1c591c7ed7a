/*
 * Hosts a demo menu that sends each button to a web or hybrid page. Most buttons open a URL
 * through openWebView, which hands it to WebViewActivity.loadUrl; the JSSDK button goes to
 * HybridActivity instead, and three buttons start the sibling test activities. The search field
 * and the open-URL button share searchBaidu, which builds a search URL from the field's text. The
 * open-file button first copies five bundled documents into app-private storage with
 * copyAssetFiles. It then shows a chooser whose index picks a path from getDemoFilePath, so the
 * copy has to run before any path is displayed.
 */
package com.weltetia.mpaas.demo.modules.h5container;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.android.hybrid.activity.HybridActivity;
import com.jd.android.webview.ui.FileDisplayActivity;
import com.jd.android.webview.ui.WebViewActivity;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Implements View.OnClickListener itself, so a single onClick switch on the view id handles every
 * menu button registered in initClickListeners.
 */
public class H5ContainerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Query field read by searchBaidu. It is assigned in initClickListeners, so it is null until
     * onCreate has run.
     */
    private AutoCompleteTextView searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Marks the start of onCreate for the startup tracer before super.onCreate runs. The key
        // is a string literal, so it does not follow a rename of the class.
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.modules.h5container.H5ContainerActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_container);
        ((TextView)findViewById(R.id.actionbar_title)).setText("H5容器");
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs after setContentView because the findViewById calls inside need the inflated
        // layout.
        initClickListeners();
    }

    /**
     * 初始化点击事件
     */
    private void initClickListeners() {
        findViewById(R.id.bt_openapp).setOnClickListener(this);
        findViewById(R.id.bt_openUrl).setOnClickListener(this);
        findViewById(R.id.bt_jssdk).setOnClickListener(this);
        findViewById(R.id.bt_movie).setOnClickListener(this);
        findViewById(R.id.bt_call).setOnClickListener(this);
        findViewById(R.id.bt_wegl).setOnClickListener(this);
        findViewById(R.id.bt_java_js).setOnClickListener(this);
        findViewById(R.id.bt_openfile).setOnClickListener(this);
        findViewById(R.id.bt_mfragment).setOnClickListener(this);
        findViewById(R.id.bt_mfragment_load_source).setOnClickListener(this);
        findViewById(R.id.bt_debug_tbs).setOnClickListener(this);

        searchInput = findViewById(R.id.et_search);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search. Returning false leaves the
                // action unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchBaidu();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_openapp:
                openWebView("file:///android_asset/h5container/test_openapp.html", "OpenApp测试");
                break;

            case R.id.bt_openUrl:
                searchBaidu();
                break;

            case R.id.bt_jssdk:
                // This is the only menu entry that opens through HybridActivity rather than
                // WebViewActivity.
                String url = "file:///android_asset/hybrid/jump_native_new.html";
                HybridActivity.loadUrl(H5ContainerActivity.this, url, "JSSDK");
                break;

            case R.id.bt_movie:
                openWebView("https://www.iqiyi.com", "视频");
                break;

            case R.id.bt_call:
                openWebView("file:///android_asset/h5container/test_call_sms_email.html", "电话短信邮件测试");
                break;

            case R.id.bt_wegl:
                openWebView("file:///android_asset/h5container/wegl.html", "webgl");
                break;

            case R.id.bt_mfragment:
                startActivity(new Intent(this, TestMFragmentActivity.class));
                break;

            case R.id.bt_java_js:
                startActivity(new Intent(this, TestJsAndroidActivity.class));
                break;

            case R.id.bt_mfragment_load_source:
                startActivity(new Intent(this, TestMFragmentLoadSourceActivity.class));
                break;

            case R.id.bt_debug_tbs:
                // The title comes from string resources, unlike the literal titles of the other
                // entries.
                openWebView("http://debugtbs.qq.com", getResources().getString(R.string.debug_tbs));
                break;

            case R.id.bt_openfile:
                // The assets are rewritten on every tap, on the main thread, before the dialog
                // appears, so each chosen path points at a freshly written copy.
                copyAssetFiles();
                new AlertDialog.Builder(this)
                        .setItems(
                                new String[]{"加载word文档","加载txt文件","加载表格文档","加载ppt文件","加载pdf文件"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The dialog item index maps straight onto
                                        // getDemoFilePath: 0 is test.docx, 1 test.txt, 2
                                        // test.xlsx, 3 test.pptx and 4 test.pdf. The order of the
                                        // item array must stay aligned with that switch.
                                        switch (i){
                                            case 0:FileDisplayActivity.display(getDemoFilePath(0));break;
                                            case 1:FileDisplayActivity.display(getDemoFilePath(1));break;
                                            case 2:FileDisplayActivity.display(getDemoFilePath(2));break;
                                            case 3:FileDisplayActivity.display(getDemoFilePath(3));break;
                                            case 4:FileDisplayActivity.display(getDemoFilePath(4));break;
                                            default:FileDisplayActivity.display(getDemoFilePath(5));break;
                                        }
                                    }
                                }
                        ).show();
                break;
            default:
                break;
        }
    }

    /**
     * Maps a chooser index to a file in the app's internal files directory, using the names
     * copyAssetFiles writes; for example, index 2 gives <filesDir>/test.xlsx. Any index outside
     * 0–4 leaves path null.
     */
    private String getDemoFilePath(int index) {
        String path = null;
        switch (index){
            case 0:path = getFilesDir().getAbsolutePath() + File.separator + "test.docx";break;
            case 1:path = getFilesDir().getAbsolutePath() + File.separator + "test.txt";break;
            case 2:path = getFilesDir().getAbsolutePath() + File.separator + "test.xlsx";break;
            case 3:path = getFilesDir().getAbsolutePath() + File.separator + "test.pptx";break;
            case 4:path = getFilesDir().getAbsolutePath() + File.separator + "test.pdf";
                break;
        }
        return path;
    }

    private void copyAssetFiles() {
        // The source assets live under h5container/file/ in the assets folder. Each one is written
        // under its bare name into the files directory, which is where getDemoFilePath looks.
        String fileDir = "h5container" + File.separator + "file" + File.separator;
        copyAssetToFile(fileDir + "test.docx", "test.docx");
        copyAssetToFile(fileDir + "test.pdf", "test.pdf");
        copyAssetToFile(fileDir + "test.pptx", "test.pptx");
        copyAssetToFile(fileDir + "test.txt", "test.txt");
        copyAssetToFile(fileDir + "test.xlsx", "test.xlsx");
    }

    /**
     * Streams one asset into an app-private file in 1 KB chunks, and MODE_PRIVATE replaces any
     * existing file of that name. Any failure is printed and not rethrown, so the caller gets no
     * signal that the copy failed.
     */
    private void copyAssetToFile(String asset, String filePath) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = getAssets().open(asset);
            fos = openFileOutput(filePath, Context.MODE_PRIVATE);
            int len = -1;
            byte[] buf = new byte[1024];
            // read returns -1 only at end of stream. Writing just len bytes keeps a short final
            // chunk from carrying leftover bytes from the previous read.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally whichever step failed. The null checks cover an
            // open that threw before its stream was assigned.
            try {
                if (is != null) {
                    is.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Searches for the trimmed input; blank or whitespace-only input falls back to "商城". For
     * example "  手机 " is sent as word=手机, URL-encoded.
     */
    private void searchBaidu() {
        String word = searchInput.getText().toString().trim();
        word = TextUtils.isEmpty(word)? "商城":word;
        // Uri.encode percent-encodes the word so that spaces, & or non-ASCII characters cannot
        // break the query string.
        openWebView("http://m5.baidu.com/s?word=" + Uri.encode(word), "搜索一下");
    }

    /**
     * Single route into WebViewActivity for every plain page opened from this menu.
     */
    private void openWebView(String url, String title){
        WebViewActivity.loadUrl(this, url, title);
    }
}
