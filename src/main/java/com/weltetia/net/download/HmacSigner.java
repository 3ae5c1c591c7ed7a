/*
 * Signs a string or bytes with HMAC-SHA256 under a key, returning hex text, or an empty string on
 * null input or failure.
 */
package com.weltetia.net.download;

import com.weltetia.device.info.DeviceInfo;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    public static String signString(String str, String key) {
        if (str == null || key == null) {
            return "";
        }
        // getBytes uses the platform default charset for both the text and the key.
        byte[] data = str.getBytes();
        byte[] secret = key.getBytes();
        return hmacSha256(data, secret);
    }

    public static String hmacSha256(byte[] data, byte[] key) {
        try {
            if (data == null || key == null) {
                return "";
            }
            SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(keySpec);
            byte[] digest = mac.doFinal(data);
            return DeviceInfo.bytesToHex(digest);
        } catch (Exception ex) {
            // Algorithm and key errors are only logged, so the caller sees an empty string.
            DebugLog.error("HMACSHA256", ex);
        }
        return "";
    }

}
