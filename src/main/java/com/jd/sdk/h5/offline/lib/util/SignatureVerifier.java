/*
 * Checks a detached signature over a file's full contents with the JCA Signature API using SHA-1
 * with RSA. The file is streamed in 1 KiB chunks, so it is never loaded whole. The stream is
 * closed before verify runs. An unreadable file, a bad key or an unavailable algorithm surfaces as
 * a checked exception rather than as false.
 */
package com.jd.sdk.h5.offline.lib.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public class SignatureVerifier {

    public static boolean verifySignature(File fileToVerify, byte[] signature, PublicKey publicKey) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        Signature verifyObject = Signature.getInstance("Sha1WithRSA");
        verifyObject.initVerify(publicKey);

        InputStream fs = null;
        try {
            fs = new FileInputStream(fileToVerify);
            byte[] buffer = new byte[1024];
            for (; ; ) {

                int count = fs.read(buffer);
                if (count == -1) {
                    break;
                }
                verifyObject.update(buffer, 0, count);
            }
        } finally {
            closeQuietly(fs);
        }

        // True only if signature matches every byte fed in above; a malformed signature can throw
        // SignatureException instead of returning false.
        return verifyObject.verify(signature);
    }

    /**
     * Swallows close errors so they cannot replace the verification result or an exception already
     * in flight.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
