/*
 * Keeps downloaded JS resources current in two steps. maybeUpdate checks whether the stored
 * frequency, in minutes, has passed since the last update time held in JsConfig; if so, it calls
 * requestUpdate, which queries check_bizup with the local version and downloads js.zip into the
 * temp directory. installPendingUpdate must run later: it unpacks and verifies that zip, unpacks
 * it again into the JS root, then deletes the temp directory. The static localVersion is shared by
 * all instances and is refreshed just before each request.
 */
package com.tencent.connect.jsupdate;

import android.content.Context;

import com.tencent.jsutil.JsConfig;
import com.tencent.sdkutil.HttpUtils_2;
import com.tencent.sdkutil.Security;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查js更新类。调用maybeUpdate检查更新。每次检查更新前，判断时间间隔是否到期（避免频繁检查更新）， 到期后，检查url
 * "http://s.p.qq.com/pub/check_bizup"有无更新。若有则下载js.zip, 并读取zip文件里的配置，设置js版本和更新频率。
 * 调用installPendingUpdate校验下载的zip后，将其解压到js根目录。
 */
public class JsUpdateChecker {

	private static String localVersion = "0"; // 客户端本地js 版本
	private Context context;
	JsConfig jsConfig;


	public JsUpdateChecker(Context context) {
		this.context = context;
		this.jsConfig = JsConfig.getInstance(this.context);
	}

	 /**
  * 检查时间是否到期 ，再根据情况更新js.
  */
	public void maybeUpdate() {
		// 取得更新频率（分钟）
	
		long frequency;
		JSONObject config = jsConfig.getConfig();
		try {
			frequency = config.getLong("frequency");
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		// Example: with a frequency of 30 and the last update 45 minutes ago, 45 >= 30, so a
		// request is made. A missing frequency key makes the method return earlier without
		// checking.
		if ((System.currentTimeMillis() - jsConfig.getLastUpdateTime()) / (60 * 1000) >= frequency) {
			localVersion = jsConfig.getJsVersion();
			if(localVersion == null)localVersion = "0";
			requestUpdate();
		}
	}

  /**
   * 检查更新，若服务器返回有更新，下载js.zip到临时目录，并记录更新时间、js版本号和更新频率。
   */
	public void requestUpdate() {
		String url = "http://s.p.qq.com/pub/check_bizup?qver=2.2&hver=" + localVersion + "&pf=3&biz=107&uin=0&t="
				+ System.currentTimeMillis();

		String response = HttpUtils_2.getFromUrl(url);
		if (response != null) {
			try {
				JSONObject jsonResp = new JSONObject(response);
				int ret = jsonResp.getInt("r");
				// type > 0 表示有更新
				if (ret == 0 && jsonResp.getInt("type") > 0) {
					String zipJsUrl = jsonResp.getString("url");
					if (zipJsUrl != null) {
						boolean downloaded = ZipHelper.download(zipJsUrl, jsConfig.getDirZipTemp(), "js.zip");
						if (downloaded) {
							// The update time is recorded as soon as the download succeeds, even
							// if the version and frequency can't then be read from the zip.
							jsConfig.setLastUpdateTime(System.currentTimeMillis());
							// 读取远端版本号和更新频率,写入本地缓存

							JSONObject tempJsonConf = jsConfig.readConfigFromZip(new File(jsConfig.getDirZipTemp()
									+ File.separator + "js.zip"));
							if (tempJsonConf != null) {
								jsConfig.setJsVersion(tempJsonConf.getString("version"));
								jsConfig.setFrequency(tempJsonConf.getLong("frequency"));
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// 安装已下载并校验通过的js更新包，然后清空临时目录。
	public boolean installPendingUpdate() {
		boolean hasUpdates = false;
		File zipFile = new File(jsConfig.getDirZipTemp() + File.separator + "js.zip");
		if (zipFile.exists()) {
			if (verifyZip(zipFile)) {
				ZipHelper.unzip(zipFile, new File(jsConfig.getDirJsRoot()));
				ZipHelper.deleteDir(jsConfig.getDirZipTemp());
				hasUpdates = true;
			}
		}
		return hasUpdates;
	}

	// 解压到临时目录并校验签名
	public boolean verifyZip(File file) {
		// Verification runs on the files unpacked into the temp directory, not on the zip file
		// itself.
		ZipHelper.unzip(file, new File(jsConfig.getDirZipTemp()));
		return Security.verify(jsConfig.getDirZipTemp());
	}
}
