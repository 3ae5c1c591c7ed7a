/*
 * Adapts the DownloadDelegate contract to either a file download through DownloadHelper or an HTTP
 * request through HttpRequest. The setters store the save path, file name, action and url.
 * putHeader, putExtra and setMd5 all add entries to one params JSON object that the constructor
 * seeds with appCode. setCallback wraps the caller's callback in a download listener or a response
 * callback, depending on the save path, and start then runs the matching path.
 */
package com.weltetia.net.download;

import android.text.TextUtils;

import com.jd.json.JsonBase;
import com.jd.json.JsonObject;
import com.weltetia.common.jdreactFramework.download.DownloadClient;
import com.weltetia.common.jdreactFramework.download.DownloadParams;
import com.weltetia.common.jdreactFramework.helper.ReactConfig;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReactHttpSettings extends DownloadClient.DownloadDelegate {

    /**
     * Set by setUserAgent; when non-null it selects the download path in both setCallback and
     * start.
     */
    private String savePath;
    /**
     * Taken from config.getSavePath() and used as the file name under download_save.
     */
    private String fileName;
    /**
     * Set by setSavePath; sent as the request action and compared with getMetaData in start.
     */
    private String action;

    /**
     * Set by setFileName; used as the request URL on the non-download path.
     */
    private String url;
    private JsonObject params;
    private FileDownloader.DownloadListener downloadListener;
    private HttpRequest.ResponseCallback responseCallback;

    public ReactHttpSettings() {
        params = new JsonObject();
        // Every request body starts with appCode; a null ReactConfig.appCode is skipped by
        // putExtra.
        putExtra("appCode", ReactConfig.appCode);
    }


    @Override
    public void setConfig(DownloadParams config) {
        if (config != null) {
            fileName = config.getSavePath();
        }
    }

    @Override
    public void setTag(String tag) {

    }

    @Override
    public void setResumable(boolean isResumable) {

    }

    @Override
    public void setMd5(String md5) {
        // Adds loginUser to params only when UserSession holds a non-empty login user.
        if (!TextUtils.isEmpty(UserSession.getLoginUser())) {
            putExtra("loginUser", UserSession.getLoginUser());
        }
    }

    @Override
    public void setSavePath(String action) {
        this.action = action;
    }

    @Override
    public void setTimeout(int timeout) {

    }

    @Override
    public void setChunkSize(int chunkSize) {

    }

    @Override
    public void setFileName(String url) {
        this.url = url;
    }

    @Override
    public void setPriority(int priority) {
    }

    @Override
    public void pause() {

    }

    @Override
    public void setMaxRetry(int maxRetry) {

    }

    @Override
    public void setNotify(boolean isNotify) {

    }

    @Override
    public void putHeader(String key, String value) {
        // Headers are not kept apart; they go into the same params body as the extras.
        putExtra(key, value);
    }

    @Override
    public void setUserAgent(String url) {
        savePath = url;
    }

    @Override
    public void setAllowMobile(boolean isAllowed) {

    }

    @Override
    public void putExtra(String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        if (params == null) {
            params = new JsonObject();
        }
        try {
            // org.json values are converted into this library's types by a string round-trip; if
            // that parse throws, the original object is stored unchanged.
            if (value instanceof JSONObject) {
                value = JsonBase.parseJsonObject(value.toString());
            } else if (value instanceof JSONArray) {
                value = JsonBase.parseJsonArray(value.toString());
            }
        } catch (Exception e) {
            DebugLog.error("OKHttpJDReactHttpSetting", e);
        }
        params.put(key, value);
    }

    // A save path means a file download; otherwise a plain HTTP request is made.
    @Override
    public void setCallback(final DownloadClient.DownloadCallback callback) {
        if (callback == null) {
            return;
        }
        // savePath is read here, so setUserAgent must run before setCallback; otherwise start downloads
        // with a listener that was never built.
        if (savePath != null) {
            downloadListener = new FileDownloader.DownloadListener() {
                @Override
                public void onStart() {
                    callback.onStart();
                }

                @Override
                public void onComplete(String path) {
                    // An empty path counts as a failure and goes through onFailed.
                    if (TextUtils.isEmpty(path)) {
                        onFailed();
                    } else {
                        callback.onSuccess(new File(path));
                    }
                }

                @Override
                public void onProgress(long current, long count) {
                    callback.onProgress((int) count, (int) current);
                }

                @Override
                public void onFailed() {
                    callback.onCancel();
                }
            };
        } else {
            responseCallback = new HttpRequest.ResponseCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onCancel();
                }

                @Override
                public void onResponse(Call call, String result) {
                    callback.onError(parseParams(result));
                }
            };
        }
    }

    @Override
    public void start() {
        if (savePath != null) {
            // savePath is passed as the download URL; an empty savePath or fileName makes
            // DownloadHelper return with no callback at all.
            DownloadHelper.download(savePath, fileName, downloadListener);
        } else {
            // Meta data requests are answered with a failure instead of being sent.
            if (ReactConfig.openDexPath() && "getMetaData".equals(action)) {
                // Without a callback the metadata request is dropped silently.
                if (responseCallback != null) {
                    responseCallback.onFailure(null, null);
                }
                return;
            }

            // The body is the params JSON built up by the constructor, putExtra, putHeader and
            // setMd5.
            new HttpRequest()
                    .url(url)
                    .action(action)
                    .config(ReactConfig.requestConfig)
                    .body(params.toJsonString())
                    .enqueue(responseCallback);
        }
    }

    /**
     * Any parse exception is swallowed and null is returned.
     */
    public static JsonObject parseParams(String result) {
        JsonObject params = null;
        try {
            params = JsonObject.parseJsonObject(result);
        } catch (Exception ignored) {
        }
        return params;
    }
}
