/*
 * A thin wrapper over android.util.Base64. Decoding uses the DEFAULT flags, so line breaks in the
 * input are accepted; encoding always emits a single line.
 */
package com.sdk.util;

/**
 * Base64 编解码 (标准字母表), 由 android.util.Base64 完成
 */
public class Base64 {

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
