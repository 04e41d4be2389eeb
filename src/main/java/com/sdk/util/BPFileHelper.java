/*
 * Builds the shared account file's path under external storage. Both methods create the directory
 * when it is missing, including the one that only checks whether the file exists.
 */
package com.sdk.util;

import android.os.Environment;

import java.io.File;

/**
 * 各游戏共用的账号文件, 放在外部存储上 BPPublicFile 的目录 .bpdata 里
 */
public class BPFileHelper {

	private static final String ACCOUNT_FILE_NAME = "accounts.obj";

	/**
	 * 账号文件 (目录不存在时先建好, 以便写入)
	 */
	public static File getAccountFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), ".bpdata");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, ACCOUNT_FILE_NAME);
	}

	public static boolean accountFileExist() {
		return getAccountFile().exists();
	}
}
