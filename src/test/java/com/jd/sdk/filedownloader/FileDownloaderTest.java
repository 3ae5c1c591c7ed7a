/*
 * Tests the file downloader against a MockWebServer serving a 100,000-byte pattern. Listener calls
 * arrive as method names in a blocking queue through a dynamic proxy, and awaitCall consumes that
 * queue in order, so each test lists the calls it expects in sequence. Robolectric does not run
 * the services the downloader starts, so tests build them from the recorded start intent. The
 * cases are a local-service download that survives a dropped connection, a remote-service download
 * that fails on HTTP 404 and reports to a registered callback, and a paused download that resumes
 * with a Range request.
 */
package com.jd.sdk.filedownloader;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jd.sdk.filedownloader.event.DownloadEvent;
import com.jd.sdk.filedownloader.ipc.IDownloadCallback;
import com.jd.sdk.filedownloader.ipc.IDownloadService;
import com.jd.sdk.filedownloader.listener.DownloadListener;
import com.jd.sdk.filedownloader.service.server.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] data = new byte[100_000];

    @Before
    public void setUp() {
        // Gives the singleton a null connection before each test, so it does not keep one from an
        // earlier test.
        FileDownloader.getInstance().onConnected(null);
        for (int i = 0; i < data.length; i++) {
            // Bytes 0 to 255 repeat, so a chunk written at the wrong offset changes the content
            // and fails the array comparison.
            data[i] = (byte) i;
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Records each listener call by name. */
    private DownloadListener recorder() {
        // Each listener method returns null; names are queued from whatever thread the downloader
        // calls on.
        return (DownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{DownloadListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
    }

    private void awaitCall(String name) throws InterruptedException {
        // Each poll waits up to 10 seconds; calls before the wanted one are dropped, so a later
        // awaitCall sees only calls made after this match.
        for (String call; (call = calls.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (call.equals(name)) {
                return;
            }
            // An error or complete before the wanted call ends the test at once instead of waiting
            // out the timeout.
            assertFalse("unexpected " + call, call.equals("error") || call.equals("complete"));
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void downloadsThroughLocalServiceWithRetryAndProgress() throws Exception {
        // The first answer drops the connection mid-body, forcing the retry awaited below; the
        // second serves the whole file.
        server.enqueue(new MockResponse().setBody(new Buffer().write(data)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.enqueue(new MockResponse().setBody(new Buffer().write(data)));
        FileDownloader.getInstance().init(app);
        File target = new File(app.getFilesDir(), "d/file.bin");

        FileDownloader.getInstance().create(server.url("/file.bin").toString()).setPath(target.getParent(), true)
                .setListener(recorder()).start();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloadService.FileDownloadLocalService.class.getName(), started.getComponent().getClassName());
        // The local service is built from the recorded intent and its start command run by hand.
        Robolectric.buildService(FileDownloadService.FileDownloadLocalService.class, started).create().startCommand(0, 1);

        awaitCall("retry");
        awaitCall("progress");
        awaitCall("complete");
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void remoteServiceBroadcastsEventsAndReportsHttpError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // 2 is the thread limit the start intent must carry as maxThreadCount.
        FileDownloader.getInstance().initRemote(app, 2);
        ServiceController<FileDownloadService.FileDownloadRemoteService> controller =
                Robolectric.buildService(FileDownloadService.FileDownloadRemoteService.class).create();
        IBinder binder = controller.get().onBind(null);
        // Makes bindService for the remote service return this binder, so the downloader talks to
        // the instance the test controls.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.FileDownloadRemoteService.class), binder);
        List<Integer> events = new CopyOnWriteArrayList<>();
        IDownloadService.Stub.asInterface(binder).registerCallback(new IDownloadCallback() {
            // A binder of its own gives the callback a stable identity for the service's
            // registration.
            private final Binder self = new Binder();

            @Override
            public void onEvent(DownloadEvent event) {
                events.add(event.status);
            }

            @Override
            public IBinder asBinder() {
                return self;
            }
        });

        FileDownloader.getInstance().create(server.url("/missing.zip").toString())
                .setPath(new File(app.getFilesDir(), "missing.zip").getPath(), false).setListener(recorder()).start();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(2, started.getIntExtra("maxThreadCount", 0));
        controller.withIntent(started).startCommand(0, 1);
        // Runs work the service posted to the main looper, so events reach the callback.
        ShadowLooper.idleMainLooper();

        awaitCall("error");
        // A single request shows the 404 was not retried.
        assertEquals(1, server.getRequestCount());
        assertEquals(Integer.valueOf(DownloadEvent.ERROR), events.get(events.size() - 1));
    }

    @Test
    public void pausedDownloadResumesWithRange() throws Exception {
        // 8192 bytes per 100 ms stretches the 100,000 bytes over more than a second, leaving time
        // to pause after the first progress.
        server.enqueue(new MockResponse().setBody(new Buffer().write(data)).throttleBody(8192, 100, TimeUnit.MILLISECONDS));
        Downloader downloader = new Downloader();
        String url = server.url("/big.bin").toString();
        String path = new File(app.getFilesDir(), "big.bin").getPath();
        // The id derived from url and path is how pause and isDownloading address this download.
        int id = Downloader.generateId(url, path);

        downloader.startDownload(url, path, true, 10, 0, 0, true, recorder(), false, 0);
        awaitCall("progress");
        assertTrue(downloader.isDownloading(id));
        assertTrue(downloader.pause(id));
        awaitCall("pause");
        assertFalse(downloader.isDownloading(id));
        // The partial bytes sit in a .temp file beside the target; its size is the resume offset.
        long kept = new File(path + ".temp").length();

        // Takes the first request off the server's log so the next takeRequest returns the resumed
        // one.
        server.takeRequest();
        // If kept were 16384, this 206 carries bytes 16384 to 99999 and the request must ask for
        // "bytes=16384-".
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(data, (int) kept, data.length - (int) kept)));
        downloader.startDownload(url, path, false, 10, 0, 0, true, recorder(), false, 0);
        awaitCall("complete");
        assertEquals("bytes=" + kept + "-", server.takeRequest().getHeader("Range"));
        assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
    }
}
