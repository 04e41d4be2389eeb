/*
 * Decodes Base64 text and reads the bytes as UTF-8. Malformed input makes android.util.Base64
 * throw IllegalArgumentException.
 */
package com.bp.sdkplatform.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 文本解码 (动态内容是 UTF-8 文本的 Base64)
 */
public class Base64 {

	public static String decode2Str(String str) {
		return new String(android.util.Base64.decode(str, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
