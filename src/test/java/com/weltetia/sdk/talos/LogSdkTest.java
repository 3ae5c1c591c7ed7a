/*
 * Tests the log SDK against the local server: records below the configured INFO level are dropped,
 * and a WARN record is written. Uploading today's logs sends one form-style body that starts with
 * the app key and holds only the kept record. A strategy stored on the server and then fetched by
 * refreshStrategy turns collection off.
 */
package com.weltetia.sdk.talos;

import android.app.Application;
import android.util.Log;

import com.weltetia.mpaas.demo.config.ConsoleConfig;
import com.weltetia.mpaas.demo.utils.ContextUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import localserver.LocalServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogSdkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void writesRecordsAtTheLevelAndUploadsTheDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
        String base = ConsoleConfig.getInstance().getBaseUrl();
        LogSdk.init(new TalosConfig.Builder(app).setAppKey("0123456789abcdef0123456789abcdef")
                .setLevel(Log.INFO).setServerUrl(base + "talos/upload").build());

        // DEBUG is below the INFO level set above, so this record must be absent from the upload.
        LogSdk.log(Log.DEBUG, "T", "below level", null);
        LogSdk.log(Log.WARN, "T", "kept", null);
        // The day is named in yyyy-MM-dd form in the local time zone, the same day the two records
        // were written.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        LogSdk.uploadLogsForDate(today);

        List<String> uploads = LocalServer.start().received("/talos/upload");
        // The upload is asynchronous, so this polls every 100 ms for up to about 10 s.
        for (int i = 0; i < 100 && uploads.isEmpty(); i++) {
            Thread.sleep(100);
            uploads = LocalServer.start().received("/talos/upload");
        }
        assertEquals(1, uploads.size());
        assertTrue(uploads.get(0).startsWith("appKey=0123456789abcdef0123456789abcdef"));
        assertTrue(uploads.get(0).contains("\"m\":\"kept\""));
        assertFalse(uploads.get(0).contains("below level"));

        // The strategy service turns collection off.
        new OkHttpClient().newCall(new Request.Builder().url(base + "strategy?type=1&id=3")
                .post(RequestBody.create("{\"alc\":\"0\",\"level\":\"4\"}", MediaType.get("application/json")))
                .build()).execute().close();
        // Must run after the strategy is posted to the server; isEnabled() then reads false.
        LogSdk.refreshStrategy();
        assertFalse(LogSdk.getConfig().isEnabled());
    }
}
