/*
 * Encrypts a byte array in one call; the padding always adds bytes, so 20 bytes of input give 32
 * and 16 give 32.
 */
package com.jd.chappie.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    /** AES/CBC/PKCS5Padding; the key is 16, 24 or 32 bytes. */
    public static byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV must be 16 bytes, the AES block size, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
