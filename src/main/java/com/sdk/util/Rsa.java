/*
 * Decrypts fields of the old account file by passing them unchanged to DES.decryptDES, so it
 * throws the same exceptions.
 */
package com.sdk.util;

/**
 * 旧账号文件 (ReadpsdUtil 读取的 teamtop3.dat) 的字段解密: 字段是 DES 类的同一种密文
 */
public class Rsa {

	public static String decryptDESk(String text) throws Exception {
		return DES.decryptDES(text);
	}
}
