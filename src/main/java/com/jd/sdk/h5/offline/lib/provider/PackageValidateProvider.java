/*
 * Checks a package file against an expected MD5 and a signature.
 */
package com.jd.sdk.h5.offline.lib.provider;

import java.io.File;

public interface PackageValidateProvider {
    boolean validateMd5(String targetMd5, File file);

    boolean validateSign(String sign, File targetFile);
}
