/*
 * Passes a byte array to native jdcc code, returning null for empty input without entering native
 * code.
 */
package com.weltetia.sdk.jdcommoncrypto;

public class jdcommoncrypto {

	static {
		System.loadLibrary("jdcc");
	}

	private static native byte[] jniCommand(int cmd, byte[] v, byte[] body);

	public static byte[] execute(byte[] body) {
		int length = body.length;
		if (length == 0) {
			return null;
		}
		return jniCommand(10, null, body);
	}
}
