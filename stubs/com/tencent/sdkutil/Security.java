/*
 * Stand-in for the Tencent open SDK's package check (com.tencent.sdkutil.Security), used by JsUpdateChecker.
 * verify(dir) checks a js update unpacked into dir: its config.json must carry "md5", a map from each file's
 * path (relative to dir) to the MD5 hex of its bytes, naming at least one file, and every file named must be
 * in dir with that MD5.
 */
package com.tencent.sdkutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Security {

	public static boolean verify(String dir) {
		try {
			String config = new String(Files.readAllBytes(new File(dir, "config.json").toPath()), "UTF-8");
			JSONObject md5s = new JSONObject(config).getJSONObject("md5");
			if (md5s.length() == 0) {
				return false;
			}
			Iterator<String> names = md5s.keys();
			while (names.hasNext()) {
				String name = names.next();
				File file = new File(dir, name);
				if (!file.isFile() || !md5s.getString(name).equalsIgnoreCase(md5(file))) {
					return false;
				}
			}
			return true;
		} catch (IOException | JSONException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String md5(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				digest.update(buf, 0, n);
			}
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest.digest()) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
