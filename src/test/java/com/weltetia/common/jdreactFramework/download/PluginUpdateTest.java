/*
 * Tests plugin updates against a local HTTP server that is started once for the class. Each update
 * test publishes a JDReactDemo plugin archive, or a broken payload, through ReactEndpoints. It
 * then runs the framework's initialization and waits for log lines caught by a listener. Finally
 * it checks the stored download status, the version the loader picks and any leftover temporary
 * file. The @After step republishes with null values, and the queue test drives DownloadQueue
 * directly with tasks whose HTTP start is only recorded.
 */
package com.weltetia.common.jdreactFramework.download;

import android.app.Application;

import com.jd.lib.unification.AlbumTestSupport;
import com.weltetia.common.jdreactFramework.AppHolder;
import com.weltetia.common.jdreactFramework.PluginDirectory;
import com.weltetia.common.jdreactFramework.file.BundleStateStore;
import com.weltetia.common.jdreactFramework.log.ReactLogListener;
import com.weltetia.mpaas.demo.systems.jdreact.JDReactInitializer;
import com.weltetia.mpaas.demo.utils.ContextUtils;
import com.weltetia.net.download.ReactHttpSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;
import localserver.ReactEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdateTest {

    private Application app;
    /**
     * Download work can append log lines on another thread while the test thread polls them, so a
     * copy-on-write list lets both sides proceed without locking.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextUtils.init(app);
    }

    @After
    public void withdraw() {
        // Publishes a null version and null bytes for JDReactDemo after each test, so a plugin
        // published by one test is not offered to the next.
        ReactEndpoints.publish("JDReactDemo", null, null);
    }

    /**
     * Runs initialization, then installs a listener that stores logDetail lines as "type code
     * text" and logInfo lines as they are. For example, type 2, code 5 and text JDReactDemo become
     * "2 5 JDReactDemo", which lets the assertions match either shape.
     */
    private void checkForUpdates() throws InterruptedException {
        JDReactInitializer.init(app);
        AppHolder.getInstance().setReactLogListener(new ReactLogListener() {
            public void logDetail(int type, int code, String text) {
                log.add(type + " " + code + " " + text);
            }

            public void logMessage(int type, String text) {
            }

            public void logInfo(String text) {
                log.add(text);
            }

            public void logError(String text) {
            }
        });
        // The task's last step logs its result (type 2).
        for (int i = 0; i < 200 && log.stream().noneMatch(line -> line.startsWith("2 ")); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Builds an in-memory zip with a version entry of name and version lines, plus a one-line
     * bundle entry. For example, plugin("1.1") writes name=JDReactDemo and version=1.1. The try
     * block closes the zip so its central directory is written before the bytes are read.
     */
    private static byte[] plugin(String version) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("JDReactDemo.version"));
            zip.write(("name=JDReactDemo\nversion=" + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("JDReactDemo.jsbundle"));
            zip.write("// plugin".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    public void newerPluginIsDownloadedIntoTheBackupSlotAndPicked() throws Exception {
        ReactEndpoints.publish("JDReactDemo", "1.1", plugin("1.1"));
        checkForUpdates();

        assertEquals("success", BundleStateStore.getDownLoadStatus("JDReactDemo"));
        PluginVersion picked = PluginVersionLoader.getPluginVersion(app, "JDReactDemo");
        assertEquals("1.1", picked.version);
        // The picked path is the backup0 slot under the base directory, and the stored current
        // path names the same slot relative to that directory.
        assertEquals(new File(PluginDirectory.baseDir, "JDReactDemo/backup0").getPath(), picked.path);
        assertEquals("JDReactDemo/backup0", BundleStateStore.getCurPath("JDReactDemo"));
        assertTrue(log.contains("report 102 JDReactDemo 1.1_1"));
        // The first request recorded at the plugins endpoint must carry the demo app key.
        assertTrue(LocalServer.start().received("/jdreact/plugins").get(0).contains("demo-app-key"));

        // Versions compare part by part: 1.10 is newer than 1.1.
        log.clear();
        ReactEndpoints.publish("JDReactDemo", "1.10", plugin("1.10"));
        checkForUpdates();
        assertEquals("1.10", PluginVersionLoader.getPluginVersion(app, "JDReactDemo").version);
    }

    @Test
    public void badZipReportsItsCodeAndKeepsTheBundledVersion() throws Exception {
        // A payload that is not a zip at all must end as failed and keep the bundled 1.0. It must
        // also log code 5 and leave no temporary download file behind.
        ReactEndpoints.publish("JDReactDemo", "1.2", "not a zip".getBytes(StandardCharsets.UTF_8));
        checkForUpdates();

        assertEquals("failed", BundleStateStore.getDownLoadStatus("JDReactDemo"));
        assertEquals("1.0", PluginVersionLoader.getPluginVersion(app, "JDReactDemo").version);
        assertTrue(log.contains("2 5 JDReactDemo"));
        assertFalse(new File(PluginDirectory.rootDir, "download_save/JDReactDemo.tmp.download").exists());
    }

    @Test
    public void cutPluginZipFailsAndKeepsTheBundledVersion() throws Exception {
        byte[] whole = plugin("1.2");
        // Decoding as ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset. The
        // 20-character bundle name plus 4 puts the cut 4 bytes past that name, so the archive ends
        // inside its second entry and has no central directory.
        int cut = new String(whole, StandardCharsets.ISO_8859_1).indexOf("JDReactDemo.jsbundle") + 24;
        ReactEndpoints.publish("JDReactDemo", "1.2", Arrays.copyOf(whole, cut));
        checkForUpdates();
        // checkForUpdates returns on the first type-2 line of any code, so this test waits
        // separately for the code-5 failure line before checking state.
        AlbumTestSupport.await(() -> log.contains("2 5 JDReactDemo"));

        assertEquals("failed", BundleStateStore.getDownLoadStatus("JDReactDemo"));
        assertEquals("1.0", PluginVersionLoader.getPluginVersion(app, "JDReactDemo").version);
        assertFalse(new File(PluginDirectory.rootDir, "download_save/JDReactDemo.tmp.download").exists());
    }

    @Test
    public void queueRunsAtMostTwoDownloadsAtOnce() {
        // Records the order in which each task's HTTP start runs, so comparing lists checks both
        // which tasks started and in what order.
        final List<DownloadTask> started = new ArrayList<>();
        List<DownloadTask> tasks = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            final DownloadTask task = new DownloadTask();
            DownloadClient client = new DownloadClient();
            client.setDelegate(new ReactHttpSettings() {
                @Override
                public void start() {
                    started.add(task);
                }
            });
            task.setRequest(client);
            tasks.add(task);
            DownloadQueue.getInstance().enqueue(task, false);
        }
        // Of three enqueued tasks, only the first two have started.
        assertEquals(tasks.subList(0, 2), started);

        // Finishing the first task frees a slot, so the third starts and every task has now
        // started, in order.
        tasks.get(0).notifySuccess(new DownloadInfo());
        assertEquals(tasks, started);
        // Ends the remaining two tasks, one through the error path, so the singleton queue shared
        // by the process is not left with running tasks.
        tasks.get(1).onError("");
        tasks.get(2).notifySuccess(new DownloadInfo());
    }
}
