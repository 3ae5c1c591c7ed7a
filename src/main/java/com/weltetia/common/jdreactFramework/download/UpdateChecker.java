/*
 * Runs one plugin update check. A DownloadClient from AppHolder requests the metadata, and the
 * callback parses the answer with DownloadParser, compares each plugin against
 * PluginVersionManager and hands the newer ones to DownloadQueue. The raw answer and the check
 * time are saved to BundleStateStore before parsing, so they are kept even when parsing fails.
 */
package com.weltetia.common.jdreactFramework.download;

import com.jd.json.JsonObject;
import com.weltetia.common.jdreactFramework.AppHolder;
import com.weltetia.common.jdreactFramework.file.BundleStateStore;
import com.weltetia.common.jdreactFramework.file.PluginVersionManager;
import com.weltetia.common.jdreactFramework.file.VersionComparator;
import com.weltetia.common.jdreactFramework.log.ReactLog;

import java.io.File;

/**
 * Asks the update server for its plugins ("getMetaData") and queues the download of each one that
 * is newer than the bundled or installed version.
 */
public class UpdateChecker {
    public static void check(String url) {
        DownloadClient client = AppHolder.getInstance().createClient();
        client.setFileName(url);
        client.setSavePath("getMetaData");
        // The callback is set before start() so the response handler is in place when the request
        // runs.
        client.setCallback(new DownloadClient.DownloadCallback() {
            @Override
            public void onError(JsonObject response) {
                // The answer arrives in onError; a null answer stores nothing and queues nothing.
                if (response == null) {
                    return;
                }
                BundleStateStore.setLastCheckResponse(response.toJsonString());
                BundleStateStore.saveLastCheckTime();
                try {
                    for (DownloadTask task : DownloadParser.parse(response.toJsonString())) {
                        DownloadInfo info = task.getInfo();
                        // Only a comparison result above zero queues the plugin, and the task's
                        // request is created before it is enqueued.
                        if (VersionComparator.compareVersionStrings(info.version, PluginVersionManager.getLatestVersion(info.name)) > 0) {
                            task.setRequest(task.startDownload(info));
                            DownloadQueue.getInstance().enqueue(task, false);
                        }
                    }
                } catch (Exception e) {
                    // One catch covers the whole loop, so an error stops it; tasks queued before
                    // the error stay queued.
                    ReactLog.logError("plugin update check: " + e);
                }
            }

            @Override
            public void onCancel() {
                ReactLog.logError("plugin update check failed");
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int total, int progress) {
            }

            @Override
            public void onSuccess(File filePath) {
            }
        });
        client.start();
    }
}
