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

		String reS = readFileSdcardFile("/mnt/sdcard/teamtop3.dat");
		String[] reA = null;
		String[] ss = null;
		if (reS == null || reS.equals("")) {

		} else {
			reA = reS.split(strGap);

			try {
				String uName = Rsa.decryptDESk(reA[0]);
				String passWord = Rsa.decryptDESk(reA[1]);
				ss = new String[] { uName, passWord };
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ss;
	}

	public static String readFileSdcardFile(String fileName) {
		String res = null;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				FileInputStream fin = new FileInputStream(fileName);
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
