/*
 * Checks ToastHelper's custom toast: its text view shows the string and the toast sits 100 dp
 * above the bottom, rounded to pixels. A call from a worker thread shows nothing until the main
 * looper runs. With ToastState disabled, the text is logged under the ToastState tag.
 */
package com.weltetia.sdk.toast;

import android.app.Application;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.mpaas.demo.R;
import com.weltetia.widget.toast.fallback.ToastState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToastHelperTest {

    private static String shownText() {
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView().findViewById(ToastResourceIds.ToastLayout.jd_toast_txt)).getText().toString();
    }

    @Test
    public void showsOneCustomToastOnTheMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String text = app.getString(R.string.app_name);
        ToastHelper.show(app, R.string.app_name);
        assertEquals(text, shownText());
        // 100 dp in pixels, rounded by adding 0.5 before truncating; at density 2.625 that is
        // 262.5 + 0.5 = 263.
        int density100 = (int) (100 * app.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(density100, ShadowToast.getLatestToast().getYOffset());

        // From another thread the toast waits for the main looper.
        ShadowToast.reset();
        Thread worker = new Thread(() -> ToastHelper.show(app, R.string.app_name));
        worker.start();
        worker.join();
        // After the worker has finished, the toast is still queued on the main looper, and idling
        // the looper shows it.
        assertEquals(0, ShadowToast.shownToastCount());
        ShadowLooper.idleMainLooper();
        assertEquals(text, shownText());

        ToastState.enabled = false;
        ToastHelper.show(app, R.string.app_name);
        // The flag is restored before the assertion so a failure leaves later code with toasts
        // enabled.
        ToastState.enabled = true;
        assertTrue(ShadowLog.getLogsForTag("ToastState").get(0).msg.contains(text));
    }
}
