/*
 * Checks a downloaded package file against a Base64 RSA signature, using a public key read from
 * the app manifest meta-data under "rsa_pub_key". validateSign decodes that key as X.509, builds
 * an RSA PublicKey, and passes the file, signature bytes and key to SignatureVerifier. A missing
 * key, bad Base64, a bad key spec or any thrown error makes it return false rather than raise.
 */
package com.jd.sdk.h5.offline.lib.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.jd.sdk.h5.offline.lib.Bentley;
import com.jd.sdk.h5.offline.lib.provider.PackageValidateProvider;
import com.jd.sdk.h5.offline.lib.util.H5Logger;
import com.jd.sdk.h5.offline.lib.util.SignatureVerifier;

import java.io.File;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class PackageValidateProviderImpl implements PackageValidateProvider {
    @Override
    public boolean validateMd5(String targetMd5, File file) {
        return false;
    }

    @Override
    public boolean validateSign(String sign, File targetFile) {

        try {
            String sha = getSHAPubKey();
            // TextUtils.isEmpty is also true for null, which Bundle.getString returns when the
            // manifest has meta-data but no "rsa_pub_key" entry.
            if (TextUtils.isEmpty(sha)) {
                H5Logger.logError("从Manifest文件中读取公钥为空！");
                return false;
            }
            //公钥的字节数组
            byte[] encodedKey = Base64.decode(sha, Base64.DEFAULT);
            //基于封装的字节数组生成一个X.509编码的公钥
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(encodedKey);
            //定义一个密钥工厂对象，并指明使用的非对称加密的算法
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            PublicKey generatePublicKey = null;
            if (keyFactory != null) {
                //基于上面规定的X.509算法生成公钥
                generatePublicKey = keyFactory.generatePublic(x509KeySpec);
            }
            if (generatePublicKey != null) {
                // Base64.decode throws IllegalArgumentException on malformed input; the catch
                // below turns that into false.
                byte[] signArray = Base64.decode(sign, Base64.DEFAULT);
                return SignatureVerifier.verifySignature(targetFile, signArray, generatePublicKey);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * 从Manifest的meta-data中读取RSA公钥
     */
    public String getSHAPubKey() {
        try {
            Context context = Bentley.getInstance().getApplication().getApplicationContext();
            if (context == null) {
                return "";
            }
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                return appInfo.metaData.getString("rsa_pub_key");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
