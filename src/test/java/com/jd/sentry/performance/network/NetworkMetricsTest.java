/*
 * Checks the item 6 records that the network hooks make for OkHttp and HttpURLConnection calls,
 * against a MockWebServer. setUp starts the server before the SDK, and tearDown shuts it down.
 * Each test calls through a hook, then awaits the record whose url holds the called URL. It then
 * checks status, library type, byte counts, header-derived fields and requestIdentity, the URL
 * with its query removed.
 */
package com.jd.sentry.performance.network;

import com.jd.sdk.h5.offline.lib.internal.download.http.HttpRequest;
import com.jd.sdk.h5.offline.lib.internal.download.http.RequestMethod;
import com.jd.sdk.h5.offline.lib.internal.download.http.UrlConnectionTransport;
import com.jd.sentry.ShooterReports;
import com.jd.sentry.performance.network.instrumentation.okhttp3.ShooterOkhttp3Instrumentation;
import com.jd.sentry.performance.network.instrumentation.urlconnection.ShooterUrlConnectionInstrumentation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

import localserver.LocalServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class NetworkMetricsTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        ShooterReports.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void anOkHttpCallIsMeasuredAndTheSdksOwnTrafficIsNot() throws Exception {
        // Responses are served in order: the first answers the ping below and the second the
        // measured API call.
        server.enqueue(new MockResponse().setBody("own"));
        server.enqueue(new MockResponse().setBody("hello").setHeader("X-MLAAS-AT", "id=7&hit=1").setHeader("X-API-Request-Id", "r1"));
        OkHttpClient client = ShooterOkhttp3Instrumentation.newInstance(new OkHttpClient());
        // A path holding "shooterping" is treated as the SDK's own traffic. The assertion after
        // the await shows it never reaches the report server.
        client.newCall(new Request.Builder().url(server.url("/shooterping")).build()).execute().close();
        String url = server.url("/api/ok?a=1").toString();
        // Reading the body to its end lets the five bytes of "hello" be counted as responseBytes.
        ShooterOkhttp3Instrumentation.newCall(client, new Request.Builder().url(url).build()).execute().body().string();

        JSONObject record = ShooterReports.awaitRecord("6", "url", url);
        assertFalse(LocalServer.start().received("/shooter/report").toString().contains("shooterping"));
        // The first request taken is the ping. The second is the API call, whose outgoing
        // X-MLAAS-AT header was set to wl=0, matching the record's wl of "0".
        server.takeRequest();
        assertEquals("wl=0", server.takeRequest().getHeader("X-MLAAS-AT"));
        assertEquals("200", record.getString("statusCode"));
        assertEquals("OkHttp", record.getString("libType"));
        assertEquals("0", record.getString("wl"));
        // mlaasId 7 and mlaasHit 1 come from the response header id=7&hit=1, and apiRequestId from
        // X-API-Request-Id.
        assertEquals("7", record.getString("mlaasId"));
        assertEquals("1", record.getString("mlaasHit"));
        assertEquals("r1", record.getString("apiRequestId"));
        assertEquals("5", record.getString("responseBytes"));
        assertEquals(server.url("/api/ok").toString(), record.getString("requestIdentity"));
    }

    @Test
    public void aFailedOkHttpCallIsReportedWithItsError() throws Exception {
        String url = server.url("/api/down").toString();
        // Shutting the server down after its URL is taken makes the call fail to connect. So the
        // record holds an errorMessage led by the exception class instead of a status.
        server.shutdown();
        OkHttpClient client = ShooterOkhttp3Instrumentation.newInstance(new OkHttpClient());
        try {
            client.newCall(new Request.Builder().url(url).build()).execute();
            fail();
        } catch (java.io.IOException expected) {
        }
        assertTrue(ShooterReports.awaitRecord("6", "url", url).getString("errorMessage").startsWith("java.net.ConnectException : "));
    }

    @Test
    public void theDownloadersUrlConnectionIsMeasured() throws Exception {
        server.enqueue(new MockResponse().setBody("0123456789"));
        String url = server.url("/file?a=1").toString();
        // The H5 offline downloader's transport opens its own connection; the test never wraps it,
        // yet a URLConnection record still appears.
        InputStream in = new UrlConnectionTransport().execute(new HttpRequest(url, RequestMethod.GET)).getInputStream();
        // Reads to the end so all 10 body bytes pass through the measured stream.
        while (in.read() >= 0) {
        }

        JSONObject record = ShooterReports.awaitRecord("6", "url", url);
        assertEquals("200", record.getString("statusCode"));
        assertEquals("URLConnection", record.getString("libType"));
        assertEquals("10", record.getString("bytesReceived"));
        assertEquals(server.url("/file").toString(), record.getString("requestIdentity"));
    }

    @Test
    public void aPartialContentKeepsTheBytesRead() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(206).setBody("0123456789"));
        String url = server.url("/part").toString();
        InputStream in = ShooterUrlConnectionInstrumentation.openConnection(new URL(url).openConnection()).getInputStream();
        // Only 4 of the 10 bytes are read before close, and the 206 record keeps that count rather
        // than the full body length.
        in.read(new byte[4]);
        in.close();

        assertEquals("4", ShooterReports.awaitRecord("6", "url", url).getString("bytesReceived"));
    }
}
