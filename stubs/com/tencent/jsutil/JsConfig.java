/*
 * Stand-in for the Tencent open SDK's js settings (com.tencent.jsutil.JsConfig), used by JsUpdateChecker.
 * It keeps the js version, the update frequency (minutes, one day until an update sets it) and the last update
 * time in SharedPreferences "js_config", and names the folders: js root = <files>/js, zip temp = <files>/js_temp.
 * An update zip carries config.json: {"version":"...","frequency":minutes,"md5":{file:md5,...}} (md5: see
 * com.tencent.sdkutil.Security).
 */
package com.tencent.jsutil;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class JsConfig {

	private static final long DEFAULT_FREQUENCY = 24 * 60;

	private final SharedPreferences prefs;
	private final File filesDir;

	private JsConfig(Context context) {
		prefs = context.getSharedPreferences("js_config", Context.MODE_PRIVATE);
		filesDir = context.getFilesDir();
	}

	/** The settings live in the context's own preferences and files, so each call may return a new wrapper. */
	public static JsConfig getInstance(Context context) {
		return new JsConfig(context);
	}

	/** {"frequency":minutes} plus "version" once one is known. */
	public JSONObject getConfig() {
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("frequency", prefs.getLong("frequency", DEFAULT_FREQUENCY));
		if (getJsVersion() != null) {
			config.put("version", getJsVersion());
		}
		return new JSONObject(config);
	}

	public long getLastUpdateTime() {
		return prefs.getLong("last_update_time", 0);
	}

	public void setLastUpdateTime(long time) {
		prefs.edit().putLong("last_update_time", time).commit();
	}

	/** null until an update has set it. */
	public String getJsVersion() {
		return prefs.getString("version", null);
	}

	public void setJsVersion(String version) {
		prefs.edit().putString("version", version).commit();
	}

	public void setFrequency(long minutes) {
		prefs.edit().putLong("frequency", minutes).commit();
	}

	public String getDirJsRoot() {
		return new File(filesDir, "js").getAbsolutePath();
	}

	public String getDirZipTemp() {
		return new File(filesDir, "js_temp").getAbsolutePath();
	}

	/** config.json of the zip, or null when the zip or that entry cannot be read. */
	public JSONObject readConfigFromZip(File zip) {
		try (ZipFile zipFile = new ZipFile(zip)) {
			ZipEntry entry = zipFile.getEntry("config.json");
			if (entry == null) {
				return null;
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			try (InputStream in = zipFile.getInputStream(entry)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					text.write(buf, 0, n);
				}
			}
			return new JSONObject(text.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
