/*
 * Lists the offline packages known to the SDK's resource index, one row per package. On a row tap,
 * and depending on client_type from the intent, it opens that package's main URL in the platform
 * WebView screen (1) or the X5 screen (2); type 0 only lists. The index is read on a worker thread
 * and the adapter is built there, then it is attached on the UI thread.
 */
package com.weltetia.mpaas.demo.systems.h5offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.internal.model.ApiResponse;
import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.systems.h5offline.webview.WebViewActivity;
import com.weltetia.mpaas.demo.systems.h5offline.x5.X5WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class OfflinePackageActivity extends AppCompatActivity {
    public ListView packageList;
    /**
     * Set from the client_type extra; 0 when the extra is absent.
     */
    public int clientType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.systems.h5offline.OfflinePackageActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_package);
        packageList = findViewById(R.id.pakcage_list);
        clientType = getIntent().getIntExtra("client_type", 0);
        loadPackages();
    }

    /**
     * Reads the index off the main thread and posts the list setup to the UI thread, since views
     * may only be touched there.
     */
    public void loadPackages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResponse apiResponse = Bentley.getInstance().getResourceManager().getIndex();
                List<String> pts = new ArrayList<>();
                // A null response, null data or an empty list all produce an empty array and so an
                // empty list, not an error.
                if (apiResponse == null || apiResponse.data == null || apiResponse.data.isEmpty()) {
                    // 不存在离线包
                } else {
                    for (final AppInfo appInfo : apiResponse.data) {
                        // Each row shows name, app id and version on three lines, in the order of
                        // data, so row i corresponds to data index i.
                        pts.add(String.format("业务名称:%s \nAppId:%s \n版本号:%s", appInfo.name, appInfo.appId, appInfo.version));
                    }
                }
                String[] strarray = pts.toArray(new String[pts.size()]);
                // The adapter is only created here; it is not attached to the ListView until the
                // UI-thread runnable runs.
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(OfflinePackageActivity.this, R.layout.list_item, R.id.content, strarray);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        packageList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // List-only mode: row taps do nothing.
                                if (clientType == 0) {
                                    return;
                                }
                                // The index is fetched again at tap time, and position indexes
                                // into this fresh list; for example, tapping the third row reads
                                // data.get(2).
                                ApiResponse apiResponse = Bentley.getInstance().getResourceManager().getIndex();
                                if (apiResponse == null || apiResponse.data == null || apiResponse.data.isEmpty()) {
                                    return;
                                }
                                final AppInfo appInfo = apiResponse.data.get(position);
                                if (clientType == 1) {
                                    Intent intent = new Intent(OfflinePackageActivity.this, WebViewActivity.class);
                                    intent.putExtra("url", appInfo.mainUrl);
                                    startActivity(intent);
                                } else if (clientType == 2) {
                                    Intent intent = new Intent(OfflinePackageActivity.this, X5WebViewActivity.class);
                                    intent.putExtra("url", appInfo.mainUrl);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }
}
