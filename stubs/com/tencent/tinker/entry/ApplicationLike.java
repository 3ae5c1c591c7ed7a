/*
 * Stand-in for Tencent Tinker (com.tencent.tinker, not served here; it cannot patch dex on the JVM).
 * Only the members that Chappie calls. A patch that TinkerInstaller took at an earlier start is
 * "loaded" here: files/tinker/patch.apk with its md5 in files/tinker/patch.info.
 */
package com.tencent.tinker.entry;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ApplicationLike {

    private final Application application;
    /** The md5 of the loaded patch; null when none is loaded. */
    private final String loadedVersion;

    public ApplicationLike(Application application) {
        this.application = application;
        File dir = patchDirectory(application);
        String version = null;
        try {
            if (new File(dir, "patch.apk").isFile()) {
                version = new String(Files.readAllBytes(new File(dir, "patch.info").toPath()), StandardCharsets.UTF_8);
            }
        } catch (Exception ignored) {
        }
        loadedVersion = version;
    }

    public Application getApplication() {
        return application;
    }

    public String getLoadedVersion() {
        return loadedVersion;
    }

    public static File patchDirectory(Context context) {
        return new File(context.getFilesDir(), "tinker");
    }
}
