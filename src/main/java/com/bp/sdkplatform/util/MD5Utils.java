/*
 * Computes the hex MD5 of UTF-8 text, and a request signature made by sorting the parameters and
 * hashing their joined form.
 */
package com.bp.sdkplatform.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * MD5 签名工具
 */
public class MD5Utils {

	/**
	 * 字符串(UTF-8)的MD5, 32位小写十六进制
	 */
	public static String toMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0-255 keeps every byte at exactly two hex digits; e.g. 10 becomes
				// "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 支付请求签名: 参数按键名升序, 拼成 k1=v1&k2=v2..., 取 toMD5。
	 * 值为 null 或 "null" 时按 "" 计算, 与请求地址里发出的值相同。
	 */
	public static String getSign(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap orders keys by String.compareTo, so uppercase sorts before lowercase, and a null
		// key throws NullPointerException. Example: {b: "2", a: "null"} signs "a=&b=2".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			String value = entry.getValue();
			if (value == null || "null".equalsIgnoreCase(value)) {
				value = "";
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(value);
		}
		return toMD5(sb.toString());
	}
}
