/*
 * Reads a legacy credential file from a fixed external-storage path and splits its text at a
 * one-character separator. The first two fields are decrypted with Rsa.decryptDESk into a user
 * name and password. BPPrivateFile uses this pair to seed its own store when its file is missing.
 */
package com.sdk.account;

import android.annotation.SuppressLint;
import android.content.Context;

import com.sdk.util.Rsa;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.util.EncodingUtils;

@SuppressLint("SdCardPath")
public class ReadpsdUtil {
	
	private static final String strGap = String.valueOf((char) 6);

	public static String[] getPsd(Context context) {

		String content = readFileSdcardFile("/mnt/sdcard/teamtop3.dat");
		String[] fields = null;
		String[] account = null;
		// A missing or empty file returns null. Fewer than two fields, or a decryption error,
		// throws inside the try below, which also leaves account null.
		if (content == null || content.equals("")) {

		} else {
			fields = content.split(strGap);

			try {
				String uName = Rsa.decryptDESk(fields[0]);
				String passWord = Rsa.decryptDESk(fields[1]);
				account = new String[] { uName, passWord };
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return account;
	}

	public static String readFileSdcardFile(String fileName) {
		String res = null;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				FileInputStream fin = new FileInputStream(fileName);
				// The buffer is sized from available() and filled by a single read, and the bytes
				// are decoded as UTF-8.
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
				fin.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

}
