/*
 * Converts the update server's JSON plugin list into DownloadTask objects, each carrying a filled
 * DownloadInfo; UpdateChecker uses the result to decide what to download.
 */
package com.weltetia.common.jdreactFramework.download;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DownloadParser {
    /**
     * Turns the update server's answer, {"data": [{name, version, versionCode, url, size}]},
     * into one download task per plugin.
     */
    public static List<DownloadTask> parse(String response) throws JSONException {
        List<DownloadTask> tasks = new ArrayList<>();
        JSONArray plugins = new JSONObject(response).optJSONArray("data");
        // A missing or non-array "data" gives an empty list; a missing name, version or url throws
        // JSONException, and the whole list is lost.
        for (int i = 0; plugins != null && i < plugins.length(); i++) {
            JSONObject plugin = plugins.getJSONObject(i);
            DownloadInfo info = new DownloadInfo();
            info.name = plugin.getString("name");
            info.version = plugin.getString("version");
            // versionCode defaults to 0 and size to 0.0, e.g.
            // {"name":"a","version":"1.0","url":"u"} gives versionCode 0 and size 0.0.
            info.versionCode = plugin.optInt("versionCode");
            info.url = plugin.getString("url");
            info.size = plugin.optDouble("size", 0);
            DownloadTask task = new DownloadTask();
            task.setInfo(info);
            tasks.add(task);
        }
        return tasks;
    }
}
