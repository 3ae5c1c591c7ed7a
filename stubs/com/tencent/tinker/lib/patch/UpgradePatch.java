/*
 * Stand-in for Tencent Tinker (com.tencent.tinker, not served here; it cannot patch dex on the JVM).
 * Only the members that Chappie calls. Records a patch for the next start: a copy in files/tinker
 * with its md5.
 */
package com.tencent.tinker.lib.patch;

import android.content.Context;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

public class UpgradePatch {

    public boolean tryPatch(Context context, String path, DefaultPatchReporter reporter) {
        File patchFile = new File(path);
        try {
            File dir = ApplicationLike.patchDirectory(context);
            dir.mkdirs();
            byte[] bytes = Files.readAllBytes(patchFile.toPath());
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
            Files.copy(patchFile.toPath(), new File(dir, "patch.apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.write(new File(dir, "patch.info").toPath(), md5.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            reporter.onPatchException(patchFile, e);
            return false;
        }
    }
}
