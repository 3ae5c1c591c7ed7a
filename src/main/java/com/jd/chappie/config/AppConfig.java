/*
 * Holds Chappie's static settings and turns one server patch module into a patch handed to Tinker.
 * applyPatchData parses the module and skips it when its md5 matches the version Tinker reports as
 * current. Otherwise it downloads the file, through fileLoadHost when one is set, checks the
 * file's md5, records md5 to version in the version preferences and passes the file to Tinker,
 * telling the EventListener at each step. getPatchKey caches Tinker's current version until
 * clearState is called, and getRequester prefers an injected requester over a default one built
 * when first needed.
 */
package com.jd.chappie.config;

import android.net.Uri;
import android.text.TextUtils;

import com.jd.chappie.Chappie;
import com.jd.chappie.EventListener;
import com.jd.chappie.GatewayRequester;
import com.jd.chappie.core.EventReporter;
import com.jd.chappie.core.PatchProcess;
import com.jd.chappie.server.DefaultGatewayRequester;
import com.jd.chappie.storage.PreferencesHelper;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.lib.util.TinkerLog;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Chappie's settings (from Chappie's setters, or the manifest) and the patch the server hands out:
 * applyPatchData downloads a patch module {version, url, md5} and gives it to Tinker; clearPatch
 * removes the patch.
 */
public final class AppConfig {

    private static final String TAG = "Chappie.AppConfig";

    public static String appKey;
    public static String secret;
    public static String userId;
    public static String uuid;
    public static String statsEndpoint;
    public static String packagesEndpoint;
    public static String errCodeEndpoint;
    /** scheme://host[:port] that patch files are loaded from instead of their url's; empty keeps it. */
    public static String fileLoadHost;
    public static Set<String> ignoredChannels;
    public static GatewayRequester gatewayRequester;

    /**
     * Built on the first getRequester call that finds no injected requester, then reused;
     * getRequester is synchronized, so two racing callers share one instance.
     */
    private static GatewayRequester defaultRequester;
    private static String patchKey;

    public static boolean hasGatewayRequester() {
        return gatewayRequester != null;
    }

    public static synchronized GatewayRequester getRequester() {
        // An injected requester wins on every call, even one set after the default was built.
        if (gatewayRequester != null) {
            return gatewayRequester;
        }
        if (defaultRequester == null) {
            defaultRequester = new DefaultGatewayRequester();
        }
        return defaultRequester;
    }

    /** The data version of the patch data last handed out; 0 before the first. */
    public static int getDataVersion() {
        return PreferencesHelper.getGlobalPreferences().getInt("data_version", 0);
    }

    /** The md5 of the loaded patch, the key of its version in the version preferences; "" when none. */
    public static String getPatchKey() {
        // Tinker's answer is cached; a null answer leaves the cache empty, so the lookup repeats
        // on the next call.
        if (patchKey == null) {
            patchKey = TinkerApplicationHelper.getCurrentVersion(Chappie.getApplicationLike());
        }
        return patchKey;
    }

    public static void clearState() {
        // Only drops the cached key; the next getPatchKey asks Tinker again.
        patchKey = null;
    }

    public static void applyPatchData(String moduleJson) {
        EventListener listener = Chappie.getInstance().getEventListener();
        // -1 stays as the reported version when the JSON can't be read or has no version.
        int version = -1;
        try {
            JSONObject module = new JSONObject(moduleJson);
            version = module.getInt("version");
            String url = module.getString("url");
            // An absent md5 becomes an empty string, which skips both the already-loaded test and
            // the checksum check below.
            String md5 = module.optString("md5");
            // Same md5 as the running patch: report no update and stop before any download.
            if (!md5.isEmpty() && md5.equals(TinkerApplicationHelper.getCurrentVersion(Chappie.getApplicationLike()))) {
                TinkerLog.i(TAG, "patch " + version + " already loaded");
                if (listener != null) {
                    listener.onCheckPatch(false, version);
                }
                return;
            }
            if (listener != null) {
                listener.onCheckPatch(true, version);
                listener.onStartDownloadPatch(url, md5);
            }
            if (!TextUtils.isEmpty(fileLoadHost)) {
                Uri uri = Uri.parse(url);
                // Only the url's path and query are kept: a url with path /p/7.apk and query v=2
                // becomes fileLoadHost + "/p/7.apk?v=2", dropping its scheme, host, port and
                // fragment; the encoded forms keep escapes as received.
                url = fileLoadHost + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
            }
            // One file per version in the cache directory; a leftover from an earlier attempt at
            // the same version is overwritten by the copy below.
            File file = new File(PatchProcess.context.getCacheDir(), "chappie_patch_" + version + ".apk");
            // Both the response and its body stream are closed when the block ends, on error too.
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                 InputStream in = response.body().byteStream()) {
                // A non-2xx status aborts before the copy, so nothing new is written.
                if (!response.isSuccessful()) {
                    throw new IOException("patch download failed: " + response.code());
                }
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Signum 1 keeps the digest positive and %032x pads to 32 hex digits, so a digest
            // starting with byte 0x0a renders as "0a..." instead of losing its leading zero.
            String fileMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))));
            // Compared ignoring case, so upper-case hex from the server still matches the
            // lower-case file md5.
            if (!md5.isEmpty() && !md5.equalsIgnoreCase(fileMd5)) {
                throw new IOException("patch md5 mismatch");
            }
            if (listener != null) {
                listener.onDownloadPatchSuccess();
            }
            // The computed md5 is used even when the server sent none, so every downloaded patch
            // gets an entry before Tinker receives the file.
            PreferencesHelper.getVersionPreferences().edit().putInt(fileMd5, version).apply();
            TinkerInstaller.onReceiveUpgradePatch(PatchProcess.context, file.getAbsolutePath());
        } catch (Exception e) {
            TinkerLog.e(TAG, "apply patch data failed: " + e);
            if (listener != null) {
                listener.onDownloadPatchError();
            }
            EventReporter.report("downloadFailed", version);
        }
    }

    public static void clearPatch() {
        // Runs on the caller's thread; nothing is posted.
        new CleanPatchRunnable().run();
    }

    /** Removes the installed patch; the app starts without it from the next start. */
    public static final class CleanPatchRunnable implements Runnable {
        @Override
        public void run() {
            TinkerApplicationHelper.cleanPatch(Chappie.getApplicationLike());
        }
    }
}
