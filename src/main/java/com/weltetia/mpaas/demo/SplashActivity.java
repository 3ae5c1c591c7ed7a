/*
 * Shows the splash layout and, one second later, either goes straight to the main screen when
 * consent was already given or shows the privacy dialog and acts on the answer. Agreement runs the
 * app initializer before opening the main screen; refusal only closes the splash.
 */
package com.weltetia.mpaas.demo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.init.AppInitializerImpl;
import com.weltetia.mpaas.demo.init.MyApp;
import com.weltetia.mpaas.demo.startup.StartupHelper;
import com.weltetia.mpaas.demo.switches.PrivacyHelper;

/**
 * 启动页
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; onDestroy removes the delayed task through this same handler.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.SplashActivity");
        super.onCreate(savedInstanceState);

        StartupHelper.init(this);

        setContentView(R.layout.activity_splash);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PrivacyHelper.isUserAgreed()) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                } else {
                    PrivacyHelper.showPrivacyDialog(SplashActivity.this, new PrivacyHelper.ResultCallback() {
                        @Override
                        public void onResult(boolean result) {
                            handlePrivacyResult(result);
                        }
                    });
                }
            }

            private void handlePrivacyResult(boolean result) {
                Log.d("PrivacyHelper", "result: " + result);
                if (result) {
                    // attachBaseContext is called before onCreate, the order the platform uses for
                    // an Application, with the application's base context.
                    AppInitializerImpl.getInstance().attachBaseContext(MyApp.getInstance().getBaseContext());
                    AppInitializerImpl.getInstance().onCreate();
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
                // Finishing on both branches means a refusal leaves no activity open from this
                // flow.
                finish();
            }
        }, 1000);
    }

    /** A splash left within the second opens nothing. */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
