/*
 * Stand-in for the Tencent open SDK's zip helper (com.tencent.connect.jsupdate.ZipHelper), used by
 * JsUpdateChecker: download a file (GET through java.net.HttpURLConnection, so the JVM's http.proxyHost/
 * http.proxyPort apply), unpack a zip into a folder, delete a folder.
 */
package com.tencent.connect.jsupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {

	/** Saves the body of a GET of url as dir/fileName; false (and no file) when it fails or the status is not 200. */
	public static boolean download(String url, String dir, String fileName) {
		File file = new File(dir, fileName);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			new File(dir).mkdirs();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				copy(in, out);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Unpacks zipFile into destDir, replacing files of the same name; entries pointing outside destDir are skipped. */
	public static void unzip(File zipFile, File destDir) {
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile))) {
			String root = destDir.getCanonicalPath() + File.separator;
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(destDir, entry.getName());
				if (!out.getCanonicalPath().startsWith(root)) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					try (OutputStream os = new FileOutputStream(out)) {
						copy(zin, os);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Deletes the folder at path with everything in it. */
	public static void deleteDir(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
