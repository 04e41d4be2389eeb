/*
 * Converts text to lowercase-hex DES ciphertext and back. Both directions build a fresh Cipher
 * through cipher(), so calls share no cipher state.
 */
package com.sdk.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 账号和密码的DES加解密 (本地保存和发给服务器的都是这种文本)。
 * <p>
 * 格式: UTF-8 文本用 DES/ECB/PKCS5Padding 和下面的固定密钥加密, 结果写成小写十六进制。
 * 同样的输入总是得到同样的密文 (保存的密文要和新算的比较), 十六进制在表单、地址和文件里都不会变。
 * 解密不是这种密文的输入 (不是十六进制、长度不对、填充不对、不是 UTF-8) 时抛出异常。
 * 平台的服务器用同一个密钥。
 */
public class DES {

	private static final byte[] KEY = "bpsdk250".getBytes(StandardCharsets.US_ASCII);

	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY)));
		return cipher;
	}

	public static String encryptDES(String text) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
		// PKCS5 padding always adds 1 to 8 bytes, so the output is a whole number of 8-byte
		// blocks. Five UTF-8 bytes give 8 bytes (16 hex characters); exactly 8 give 16 bytes (32
		// characters).
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Each byte becomes two lowercase digits, high nibble first, so 0xA3 gives "a3".
			// Masking with 0xf undoes the sign extension of negative bytes.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static String decryptDES(String text) throws Exception {
		// Each 8-byte block is 16 hex characters, so an empty text or a partial block is rejected
		// before any hex is read. A null text throws NullPointerException here.
		if (text.length() == 0 || text.length() % 16 != 0) {
			throw new IllegalArgumentException("not a DES text");
		}
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int hi = hexDigit(text.charAt(2 * i));
			int lo = hexDigit(text.charAt(2 * i + 1));
			// Rebuilds each byte from its two nibbles. hexDigit accepts only 0-9 and a-f, the same
			// lowercase form that encryptDES writes.
			data[i] = (byte) ((hi << 4) | lo);
		}
		// doFinal throws when the padding in the last block does not check out.
		byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(data);
		try {
			// REPORT makes invalid UTF-8 throw instead of being replaced with U+FFFD, so a wrong
			// decryption cannot come back as altered text.
			return StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(plain)).toString();
		} catch (CharacterCodingException e) {
			throw new IllegalArgumentException("not a DES text", e);
		}
	}

	private static int hexDigit(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		throw new IllegalArgumentException("not a DES text");
	}
}
