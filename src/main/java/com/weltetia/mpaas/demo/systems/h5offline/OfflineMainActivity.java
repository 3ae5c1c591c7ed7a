/*
 * Demo screen that starts the offline H5 SDK on a background thread and collects the SDK's log
 * lines into a buffer that a toggleable TextView can show. It also launches OfflinePackageActivity
 * with client type 0, 1 or 2. The online switch writes onLineEnabled, and the runtime config's
 * onLineSwitch reads that field each time it is called, so the switch still matters after
 * initialization. The three launch buttons do nothing but show a toast until Bentley reports
 * hasInitialize, and because initialization runs on a worker thread, an early tap can hit that
 * toast.
 */
package com.weltetia.mpaas.demo.systems.h5offline;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.BentleyConfig;
import com.jd.sdk.h5.offline.lib.util.H5Logger;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;

public class OfflineMainActivity extends AppCompatActivity {

    /**
     * Keeps every SDK log line for the life of the activity; only the UI-thread runnable below
     * appends to it, and nothing clears it, so showing the log always renders the full history.
     */
    StringBuffer logBuffer = new StringBuffer();
    Button showLogButton;
    TextView logView;
    /**
     * Starts true and seeds the switch's checked state; the switch listener writes it and the
     * runtime config's onLineSwitch reads it.
     */
    boolean onLineEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.systems.h5offline.OfflineMainActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_main);
        logView = findViewById(R.id.log);
        logView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Hidden at first; lines that arrive while hidden are only buffered, and the show-log
        // button copies the whole buffer in when it reveals the view.
        logView.setVisibility(View.GONE);
        findViewById(R.id.btn_init).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button at once stops a second tap from starting another
                // initialization thread; nothing in this activity enables it again.
                findViewById(R.id.btn_init).setEnabled(false);
                // 注册日志数据监听。
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is set before Bentley.initialize so that log lines emitted
                        // during initialization also reach the buffer.
                        H5Logger.setListener(new H5Logger.LogListener() {
                            @Override
                            public void onLog(String log) {
                                // The callback may come from a non-UI thread, so the append and
                                // the TextView update are posted to the UI thread, where views may
                                // be touched.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        logBuffer.append(log).append("\n");
                                        // When the log is visible, each new line re-renders the
                                        // entire buffer, so the cost per line grows with the total
                                        // log length.
                                        if (logView.getVisibility() == View.VISIBLE) {
                                            TextView logView = findViewById(R.id.log);
                                            logView.setText(logBuffer.toString());
                                        }
                                    }
                                });
                            }
                        });

                        // Gateway signing details: the base URL comes from ConsoleConfig, and with
                        // the app id and secret key it is passed to the builder through
                        // setGatewaySignInfo.
                        BentleyConfig.GateWaySignInfo gateWaySignInfo = new BentleyConfig.GateWaySignInfo();
                        gateWaySignInfo.baseUrl = com.weltetia.mpaas.demo.config.ConsoleConfig.getInstance().getBaseUrl();
                        gateWaySignInfo.appId = "YOUR_APP_ID";
                        gateWaySignInfo.secretKey = "YOUR_SECRET_KEY";


                        // Runs on the worker thread; hasInitialize is what the launch buttons
                        // check to tell whether this call has taken effect.
                        Bentley.initialize(BentleyConfig.newBuilder(getApplication())
                                .setAppId(com.weltetia.mpaas.demo.config.ConsoleConfig.getInstance().getAppKey())
                                .setRuntimeConfig(new BentleyConfig.IRuntimeConfig() {
                                    @Override
                                    public boolean onLineSwitch() {
                                        // Returns the field's current value at call time rather
                                        // than a copy taken at init, so the switch can change it
                                        // later.
                                        return onLineEnabled;
                                    }

                                    @Override
                                    public String accountId() {
                                        // Fixed account id and uuid values handed to the SDK on
                                        // every call.
                                        return "test1234";
                                    }
                                    @Override
                                    public String uuid() {
                                        return "abcdefghigklmn";
                                    }
                                })
                                .setIsOnline(false)
                                .setGatewaySignInfo(gateWaySignInfo)
                                .setIsDebug(true)
                                .build()
                        );
                    }
                }).start();
            }
        });
        findViewById(R.id.btn_offline_packages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guard shared by all three launch buttons: until the SDK reports it is
                // initialized, show a toast and stay on this screen.
                if (!Bentley.getInstance().hasInitialize) {
                    Toast.makeText(OfflineMainActivity.this, "请先初始化SDK", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(OfflineMainActivity.this, OfflinePackageActivity.class);
                // Type 0 only lists packages; OfflinePackageActivity ignores row taps for this
                // type.
                intent.putExtra("client_type", 0);
                startActivity(intent);
            }
        });


        ((SwitchCompat)findViewById(R.id.toggle)).setChecked(onLineEnabled);
        ((SwitchCompat)findViewById(R.id.toggle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only updates the field; the SDK sees the new value the next time it calls
                // onLineSwitch.
                onLineEnabled = isChecked;
            }
        });

        findViewById(R.id.btn_webview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Bentley.getInstance().hasInitialize) {
                    Toast.makeText(OfflineMainActivity.this, "请先初始化SDK", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(OfflineMainActivity.this, OfflinePackageActivity.class);
                // Type 1 makes a row tap open the package's main URL in the platform WebView
                // screen.
                intent.putExtra("client_type", 1);
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_x5webview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Bentley.getInstance().hasInitialize) {
                    Toast.makeText(OfflineMainActivity.this, "请先初始化SDK", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(OfflineMainActivity.this, OfflinePackageActivity.class);
                // Type 2 makes a row tap open the package's main URL in X5WebViewActivity.
                intent.putExtra("client_type", 2);
                startActivity(intent);
            }
        });

        showLogButton = findViewById(R.id.btn_showlog);
        showLogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between shown and hidden, swapping the button label to match.
                if (logView.getVisibility() == View.VISIBLE) {
                    showLogButton.setText("点击查看日志");
                    logView.setVisibility(View.GONE);
                } else {
                    showLogButton.setText("点击收起日志");
                    logView.setVisibility(View.VISIBLE);
                    // Lines that arrived while the view was hidden were never rendered, so the
                    // full buffer is copied in on show.
                    logView.setText(logBuffer.toString());
                }

            }
        });
    }
}
