/*
 * True for null or zero length; a string of spaces counts as non-empty.
 */
package com.bp.sdkplatform.util;

/**
 * 字符串检查
 */
public class BPCheck {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
