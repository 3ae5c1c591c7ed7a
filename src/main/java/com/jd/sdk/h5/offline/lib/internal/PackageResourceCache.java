/*
 * Keeps the in-memory lookup that turns a WebView request URL into a file from an installed
 * offline package, along with the main index of installed apps. updatePackage parses a package's
 * own index file and registers each resource under its scheme-less remote URL, recording the keys
 * per appId so removePackage can drop them again. getCachedResponse and getCachedTbsResponse strip
 * the scheme and query from a request, look it up, open the local file and wrap it in a response.
 * The main index is loaded lazily from disk, every read or change of it locks on
 * ApiResponse.class, and updateIndex writes the whole index back after each change.
 */
package com.jd.sdk.h5.offline.lib.internal;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.impl.RequestReportProviderImpl;
import com.jd.sdk.h5.offline.lib.internal.model.ApiResponse;
import com.jd.sdk.h5.offline.lib.internal.model.AppInfo;
import com.jd.sdk.h5.offline.lib.internal.model.OfflineConfig;
import com.jd.sdk.h5.offline.lib.internal.model.parser.ApiResponseParser;
import com.jd.sdk.h5.offline.lib.internal.model.parser.OfflineConfigParser;
import com.jd.sdk.h5.offline.lib.util.FileUtils;
import com.jd.sdk.h5.offline.lib.util.H5Logger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 加载缓存资源
 */
public class PackageResourceCache {

    /**
     * Cached main index; it stays null until getMainIndex first parses the file successfully, and
     * becomes null again after setMainIndex(null).
     */
    private ApiResponse mainIndex;

    // 资源 缓存
    private ConcurrentHashMap<String, OfflineConfig.ResourceItem> resourceMap = new ConcurrentHashMap<>(16);
    // 缓存资源列表
    private ConcurrentHashMap<String, List<String>> packageResources = new ConcurrentHashMap<>(16);

    /**
     * Keys of the form appId_version already reported as hits. markReported guards the set by
     * synchronizing on it, and nothing clears it, so each package version is reported at most once
     * per cache instance.
     */
    private HashSet<String> reportedHits = new HashSet<>(4);

    public PackageResourceCache() {
    }

    /**
     * Loads the main index from disk on the first call and keeps it. A missing or unparsable file
     * is swallowed and leaves the field null, so the next call tries again. Locking on
     * ApiResponse.class keeps load, replace and update of the index from overlapping across every
     * cache instance.
     */
    public ApiResponse getMainIndex() {
        synchronized (ApiResponse.class) {
            if (mainIndex == null) {
                try {
                    String indexFile = FileUtils.getMainIndexPath();
                    ApiResponse apiResponse = new ApiResponseParser().parseFile(indexFile);
                    if (null != apiResponse) {
                        mainIndex = apiResponse;
                    }
                } catch (Throwable ignore) {

                }
            }
            return mainIndex;
        }
    }

    /**
     * Linear search for the first index entry whose appId matches, holding the class lock
     * throughout; the nested getMainIndex call re-enters that lock. Returns null when the index is
     * missing or empty, or has no match.
     */
    public AppInfo findIndexItem(String appId) {
        synchronized (ApiResponse.class) {
            ApiResponse main = getMainIndex();
            if (main != null) {
                List<AppInfo> data = main.data;
                if (data != null && !data.isEmpty()) {
                    for (AppInfo info : data) {
                        if (TextUtils.equals(info.appId, appId)) {
                            return info;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setMainIndex(ApiResponse index) {
        synchronized (ApiResponse.class) {
            mainIndex = index;
        }
    }

    /**
     * Returns the version of the first index entry with this appId. It returns an empty string
     * when the index is unavailable or has no such entry.
     */
    public String getPackageRoot(String appId) {
        String version = "";
        ApiResponse index = getMainIndex();
        if (index != null) {
            List<AppInfo> data = index.data;
            if (data != null && !data.isEmpty()) {
                for (AppInfo item : data) {
                    if (TextUtils.equals(appId, item.appId)) {
                        version = item.version;
                        break;
                    }
                }
            }
        }
        return version;
    }

    /**
     * Serves a request from an installed package, or returns null so the WebView loads it
     * normally.
     */
    public WebResourceResponse getCachedResponse(String url) {
        if (TextUtils.isEmpty(url)) return null;

        // Builds the lookup key the way updatePackage stores it: an https request for
        // host/app/a.js with query v=2 becomes host/app/a.js. Only the speedy, http and https
        // prefixes are removed here; any other URL is looked up as is.
        String requestPath = url;
        if (url.startsWith("speedy://")) {
            requestPath = url.replaceFirst("speedy://", "");
        } else if (url.startsWith("http://")) {
            requestPath = requestPath.replaceFirst("http://", "");
        } else if (url.startsWith("https://")) {
            requestPath = requestPath.replaceFirst("https://", "");
        } else {
            requestPath = url;
        }

        H5Logger.logDebug("尝试命中资源请求 url : " + url);
        if (!TextUtils.isEmpty(requestPath) && requestPath.contains("?")) {
            requestPath = requestPath.substring(0, requestPath.indexOf("?"));
        }
        if (resourceMap.containsKey(requestPath)) {
            H5Logger.logDebug("命中离线包 url : " + url);
            OfflineConfig.ResourceItem item = resourceMap.get(requestPath);
            // The first hit on a given appId and version reports once and notifies the configured
            // event listener. Later hits on the same package skip both.
            if (markReported(String.format("%s_%s", item.appId, item.version))) {
                RequestReportProviderImpl.reportMta(findIndexItem(item.appId), false);
                if (Bentley.getInstance().getBentleyConfig().getEventListener() != null) {
                    Bentley.getInstance().getBentleyConfig().getEventListener().onHitPackage(item.appId, item.version);
                }
            }
            // reserved holds the local file path set by updatePackage. If the file cannot be
            // opened, the key is dropped, so later requests for it fall through to the network
            // without retrying the file.
            InputStream inputStream = FileUtils.openFile(item.reserved);
            if (inputStream == null) {
                H5Logger.logDebug("getResource [" + url + "] inputStream is null");
                resourceMap.remove(requestPath);
                return null;
            }

            WebResourceResponse response;
            // The constructor taking status, reason and headers exists only from API 21; here it
            // adds headers that let pages from other origins read the response. Older versions get
            // the three-argument form with no headers. The encoding is passed as an empty string
            // in both cases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Map<String, String> headers = new HashMap<>(2);
                headers.put("Access-Control-Allow-Origin", "*");
                headers.put("Access-Control-Allow-Headers", "Content-Type");
                response = new WebResourceResponse(item.mimeType, "", 200, "ok", headers, inputStream);
            } else {
                response = new WebResourceResponse(item.mimeType, "", inputStream);
            }
            return response;

        }
        return null;
    }

    /**
     * Same lookup, reporting and file handling as getCachedResponse, but returns the TBS WebView's
     * WebResourceResponse type for pages hosted in that engine.
     */
    public com.tencent.smtt.export.external.interfaces.WebResourceResponse getCachedTbsResponse(String url) {
        if (TextUtils.isEmpty(url)) return null;

        String requestPath = url;
        if (url.startsWith("speedy://")) {
            requestPath = url.replaceFirst("speedy://", "");
        } else if (url.startsWith("http://")) {
            requestPath = requestPath.replaceFirst("http://", "");
        } else if (url.startsWith("https://")) {
            requestPath = requestPath.replaceFirst("https://", "");
        } else {
            requestPath = url;
        }

        H5Logger.logDebug("尝试命中资源请求 url : " + url);
        if (!TextUtils.isEmpty(requestPath) && requestPath.contains("?")) {
            requestPath = requestPath.substring(0, requestPath.indexOf("?"));
        }
        if (resourceMap.containsKey(requestPath)) {
            H5Logger.logDebug("命中离线包 url : " + url);
            OfflineConfig.ResourceItem item = resourceMap.get(requestPath);
            if (markReported(String.format("%s_%s", item.appId, item.version))) {
                RequestReportProviderImpl.reportMta(findIndexItem(item.appId), false);
                if (Bentley.getInstance().getBentleyConfig().getEventListener() != null) {
                    Bentley.getInstance().getBentleyConfig().getEventListener().onHitPackage(item.appId, item.version);
                }
            }
            InputStream inputStream = FileUtils.openFile(item.reserved);
            if (inputStream == null) {
                H5Logger.logDebug("getResource [" + url + "] inputStream is null");
                resourceMap.remove(requestPath);
                return null;
            }

            com.tencent.smtt.export.external.interfaces.WebResourceResponse response;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Map<String, String> headers = new HashMap<>(2);
                headers.put("Access-Control-Allow-Origin", "*");
                headers.put("Access-Control-Allow-Headers", "Content-Type");
                response = new com.tencent.smtt.export.external.interfaces.WebResourceResponse(item.mimeType, "", 200, "ok", headers, inputStream);
            } else {
                response = new com.tencent.smtt.export.external.interfaces.WebResourceResponse(item.mimeType, "", inputStream);
            }
            return response;
        }
        return null;
    }

    /**
     * 移除缓存资源
     */
    public boolean removePackage(String appId) {
        // Removes every resource key registered for this appId, then the appId's key list. Returns
        // false and logs when the appId is empty or has nothing registered. If another package
        // registered the same key, removing this one drops it for both.
        if (!TextUtils.isEmpty(appId) && packageResources.containsKey(appId)) {
            List<String> pResource = packageResources.get(appId);
            for (String res : pResource) {
                resourceMap.remove(res);
            }
            packageResources.remove(appId);
            return true;
        } else {
            H5Logger.logError("内存中不存在该离线包资源");
            return false;
        }
    }

    /**
     * 更新当前内存中可用的离线包
     */
    public boolean updatePackage(String appId, String version) {
        // Built separately and merged only after the whole index file has parsed, so a failure
        // leaves the resources currently served untouched.
        HashMap<String, OfflineConfig.ResourceItem> newMap = new HashMap<>();
        ArrayList<String> newAppList = new ArrayList<>();
        //判断index文件是否存在，若不存在直接失败
        try {
            String indexFileName = FileUtils.getPackageIndexPath(appId, version);
            H5Logger.logDebug("updateResource indexFileName: " + indexFileName);

            File indexFile = new File(indexFileName);
            if (!indexFile.exists()) {
                H5Logger.logError("updateResource indexFile is not exists ,update Resource error ");
                return false;
            }
            if (!indexFile.isFile()) {
                H5Logger.logError("updateResource indexFile is not file ,update Resource error ");
                return false;
            }

            //更新包资源
            OfflineConfigParser offlineConfigParser = new OfflineConfigParser();
            // Any exception from here on, including one from a null baseUrl, is caught below and
            // reported as false.
            OfflineConfig offlineConfig = offlineConfigParser.parseFile(indexFileName);
            if (offlineConfig == null) {
                return false;
            }
            String packageRoot = FileUtils.getWorkDir(appId, version);
            String baseUrl = offlineConfig.baseUrl;
            List<OfflineConfig.ResourceItem> items = offlineConfig.items;
            if (items == null || items.isEmpty()) {
                return false;
            }
            for (OfflineConfig.ResourceItem item : items) {
                //若path 为空 该记录过滤
                if (TextUtils.isEmpty(item.path)) {
                    continue;
                }
                String path = item.path;

                //若 remoteUrl为空，则在path基础上添加baseUrl
                if (TextUtils.isEmpty(item.remoteUrl)) {
                    // Avoids a doubled slash when joining: baseUrl host/pkg/ with path /a.js gives
                    // host/pkg/a.js.
                    if (baseUrl.endsWith("/") && path.startsWith("/")) {
                        item.remoteUrl = baseUrl.substring(0, baseUrl.length() - 1) + path;
                    } else {
                        item.remoteUrl = baseUrl + path;
                    }
                }

                // This is the local file that getCachedResponse opens. packageRoot is derived from
                // the app id and version, so each installed version has its own directory.
                item.reserved = packageRoot + path; //将下载包完整路径放在预留字段中
                // Keyed without the scheme, so a request over http, https or speedy hits the same
                // entry.
                newMap.put(stripScheme(item.remoteUrl), item);
                newAppList.add(stripScheme(item.remoteUrl));
            }
        } catch (Throwable ignore) {
            return false;
        }
        // The app's old keys are removed before the new ones are added, so resources dropped from
        // the new version stop being served; between the two steps, lookups for this app miss. If
        // no item had a path, nothing changes and the method still returns true.
        if (!newMap.isEmpty() && !newAppList.isEmpty()) {
            if (packageResources.containsKey(appId)) {
                removePackage(appId);
            }
            packageResources.put(appId, newAppList);
            resourceMap.putAll(newMap);
        }
        return true;
    }

    /**
     * Returns true only the first time a key is seen.
     */
    private boolean markReported(String key) {
        synchronized (reportedHits) {
            return reportedHits.add(key);
        }
    }

    /**
     * Removes everything up to and including the first "://". A URL without it, or an empty or
     * null one, is returned unchanged.
     */
    public String stripScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int index = url.indexOf("://");
        return index < 0 ? url : url.substring(index + 3);
    }

    /**
     * 更新index表中的记录
     */
    public void updateIndex(AppInfo item, boolean delete) {
        // Changes the cached index in place, then writes all of it to disk as JSON. If the write
        // fails, the in-memory index still keeps the change.
        try {
            synchronized (ApiResponse.class) {
                ApiResponse mainIndex = getMainIndex();
                if (mainIndex == null) {
                    H5Logger.logError("无法获取本地索引文件");
                    return;
                }

                if (delete) {
                    mainIndex.data.remove(item);
                } else {
                    // indexOf relies on AppInfo's equals to find the existing entry; a match is
                    // replaced, otherwise the item is appended.
                    int index = mainIndex.data.indexOf(item);
                    if (index < 0) {
                        mainIndex.data.add(item);
                    } else {
                        mainIndex.data.set(index, item);
                    }
                }

                if (FileUtils.writeMainIndex(mainIndex.toJson())) {
                    H5Logger.logDebug("更新MainIndexFile操作成功！");
                }
            }
        } catch (Throwable t) {
            // Errors such as a null data list are printed and not rethrown, so callers get no
            // signal of failure.
            t.printStackTrace();
        }
    }
}
