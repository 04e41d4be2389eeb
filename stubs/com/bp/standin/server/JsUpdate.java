/* Stand-in for the platform's servers: Tencent's js update check (check_bizup) and its js.zip, for JsUpdateChecker. */
package com.bp.standin.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The published js bundle: a version, an update frequency (minutes) and its files. check_bizup
 * offers it to a client whose hver is older; its zip holds the files plus config.json
 * {"version", "frequency", "md5": {file: md5 hex}} that the client verifies and reads.
 */
public class JsUpdate {

	private final Files files;
	private String version;
	private long frequency;

	JsUpdate(Files files) {
		this.files = files;
		Map<String, String> js = new LinkedHashMap<String, String>();
		js.put("connect.js", "/* js bundle 1 */\n");
		publish("1", 24 * 60, js);
	}

	/** Publishes a bundle: its files by path (text), and the frequency the clients then check at. */
	public synchronized void publish(String version, long frequency, Map<String, String> js) {
		this.version = version;
		this.frequency = frequency;
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		Map<String, Object> md5 = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> e : js.entrySet()) {
			byte[] data = e.getValue().getBytes(StandardCharsets.UTF_8);
			entries.put(e.getKey(), data);
			md5.put(e.getKey(), md5(data));
		}
		Map<String, Object> config = new LinkedHashMap<String, Object>();
		config.put("version", version);
		config.put("frequency", frequency);
		config.put("md5", md5);
		entries.put("config.json", Reply.toJson(config).getBytes(StandardCharsets.UTF_8));
		files.put(zipName(), Files.zip(entries));
	}

	public synchronized String version() {
		return version;
	}

	private String zipName() {
		return "pub/js_" + version + ".zip";
	}

	/** /pub/check_bizup?qver=&hver=&pf=&biz=&uin=&t= : r 0, type 1 and the zip URL when hver is older. */
	synchronized Reply check(Request r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (r.param("hver").isEmpty() || r.param("biz").isEmpty()) {
			m.put("r", -1);
			return Reply.json(m);
		}
		boolean newer = Games.compareVersions(r.param("hver"), version) < 0;
		m.put("r", 0);
		m.put("type", newer ? 1 : 0);
		if (newer) {
			m.put("url", "http://" + r.host() + "/" + zipName());
		}
		return Reply.json(m);
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
