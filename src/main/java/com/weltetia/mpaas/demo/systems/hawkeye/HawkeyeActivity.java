/*
 * Test screen for the crash reporter. Each button handled in onclick opens a confirmation dialog.
 * On confirm it raises a Java crash, a native crash or an ANR, or posts an RN, Flutter or custom
 * exception report. Java crashes come from CrashTrigger, and native ones come from NativeCrash
 * picked by the clock. The ANR blocks the UI thread from a posted task, and the RN report uses the
 * fixed message and trace from the two getters at the end. The action bar's back button goes back,
 * and its extra button opens HawkeyeIntroduce.
 */
package com.weltetia.mpaas.demo.systems.hawkeye;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;
import com.weltetia.mpaas.demo.common.ui.WhiteDialogBuilder;
import com.weltetia.sdk.jdcrashreport.JdCrashReport;
import com.weltetia.sdk.jdcrashreport.crashtest.NativeCrash;

import java.util.LinkedHashMap;

public class HawkeyeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Literal class name; update it by hand if the class is renamed or moved.
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.systems.hawkeye.HawkeyeActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_hawkeye);
        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        View btn = findViewById(R.id.actionbar_btn);
        btn.setVisibility(View.VISIBLE);
        // The method reference fits View.OnClickListener because navigateToIntroduce takes the
        // clicked View, which it ignores.
        btn.setOnClickListener(this::navigateToIntroduce);
    }

    private void navigateToIntroduce(View btn) {
        Intent intent = new Intent(this, HawkeyeIntroduce.class);
        startActivity(intent);
    }

    /**
     * Dispatches on the clicked view's id, and ids not listed do nothing. Every case builds the
     * same kind of dialog. The action runs only from the positive button, and the negative button
     * gets no listener.
     */
    public void onclick(View v) {
        switch (v.getId()) {
            case R.id.bt_java:
                new WhiteDialogBuilder(HawkeyeActivity.this)
                        .setMessage(getResources().getString(R.string.hawkeye_generate_crash_tip))
                        .setShowIcon(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The exception is thrown uncaught on the UI thread from inside
                                // this click handler.
                                CrashTrigger.triggerRandomCrash();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.bt_native:
                new WhiteDialogBuilder(HawkeyeActivity.this)
                        .setMessage(getResources().getString(R.string.hawkeye_generate_crash_tip))
                        .setShowIcon(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                triggerNativeCrash();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.bt_anr:
                new WhiteDialogBuilder(HawkeyeActivity.this)
                        .setMessage(getResources().getString(R.string.hawkeye_generate_anr_tip))
                        .setShowIcon(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The call returns at once, and the blocking starts later on the
                                // UI thread.
                                triggerAnr();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.bt_rn:
                new WhiteDialogBuilder(HawkeyeActivity.this)
                        .setMessage(getResources().getString(R.string.hawkeye_generate_custom_tip, "RN"))
                        .setShowIcon(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The message and trace come from the getters below; the other
                                // three arguments are fixed literals.
                                JdCrashReport.postRNException("JDReactSEP", "1.7", "23ab564", getJsExceptionMessage(), getRnStackTrace());
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.bt_flutter:
                new WhiteDialogBuilder(HawkeyeActivity.this)
                        .setMessage(getResources().getString(R.string.hawkeye_generate_custom_tip, "Flutter"))
                        .setShowIcon(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Extra fields sent with the Flutter report, kept in insertion
                                // order.
                                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                                map.put("flutterSdkVersion", "1.7.8+hotfix.4");
                                JdCrashReport.postFlutterException(
                                        new RuntimeException("Test flutter exception"),
                                        "FlutterJDCrash",
                                        "1.0.0",
                                        map
                                );
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.bt_custom:
                new WhiteDialogBuilder(HawkeyeActivity.this)
                        .setMessage(getResources().getString(R.string.hawkeye_generate_custom_tip, "自定义"))
                        .setShowIcon(false)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The exception is created and reported here but never thrown.
                                JdCrashReport.postCaughtException(new RuntimeException("Test custom exception"), "customModule");
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
        }
    }

    /**
     * Returns right away. The lock is held only while the thread starts, not while the UI thread
     * is blocked.
     */
    private synchronized void triggerAnr() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The 300 ms wait runs off the UI thread. An interrupt here is swallowed, and
                    // the blocking task is still posted.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int i = 0;
                        // i++ < 30 runs the body for i = 0 through 29. That is up to 30 sleeps of
                        // 10 s, about 300 s of blocked UI thread. Any Throwable, such as an
                        // interrupt, ends the loop early.
                        while (i++ < 30) {
                            try {
                                Thread.sleep(10000);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void triggerNativeCrash() {
        // Same clock-based pick as CrashTrigger: remainder 0, 1 or 2 selects test1, test2 or
        // test3.
        switch ((int) (System.currentTimeMillis() % 3L)) {
            case 0:
                NativeCrash.test1();
                break;
            case 1:
                NativeCrash.test2();
                break;
            case 2:
                NativeCrash.test3();
                break;
        }
    }

    /**
     * Fixed text sent as the RN exception message.
     */
    public String getJsExceptionMessage() {
        return "com.facebook.react.common.JavascriptException: undefined is not an object (evaluating 's.Manager')";
    }

    public String getRnStackTrace() {
        // Returns newline-separated frames of the form name@position, with <unknown> for frames
        // without a name. Each char '\n' becomes text through string concatenation, and the last
        // frame has no trailing newline.
        return
                "u@80:391" + '\n' +
                        "<unknown>" + "@80:1029" + '\n' +
                        "forEach@-1" + '\n' +
                        "<unknown>" + "@80:1015" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@79:49" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@78:59" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@70:666" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@69:287" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@65:626" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@61:644" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@768:386" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@767:109" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@367:56" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@366:227" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@365:118" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@364:206" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@363:216" + '\n' +
                        "h@2:1670" + '\n' +
                        "<unknown>" + "@11:77" + '\n' +
                        "h@2:1670" + '\n' +
                        "d@2:868" + '\n' +
                        "global code@972:4";
    }

}
