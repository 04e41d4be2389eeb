/*
 * Gathers device details and stored SDK values into a request map and sends it in the background.
 * The wrapped Context serves the Wi-Fi lookups and the network check. getDeviceInfo mixes live
 * device data with values read from BPUserInfo. submitDeviceInfo posts that map through
 * BPBasicHttp on BPThreadPool, but only when HttpUtil reports a network.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DeviceUtil {
	private Context context;

	public DeviceUtil(Context context) {
		this.context = context;
	}

	public String getMacAddress() {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public String getDeviseSystem() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviseLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getDeviseArea() {
		return Locale.getDefault().getDisplayCountry();
	}

	public String getTimeZone() {
		// The raw offset is in milliseconds and ignores daylight saving. Dividing by 1000 gives
		// seconds, so a zone eight hours ahead of UTC yields 28800.
		int timeZoneRawOffseet = TimeZone.getDefault().getRawOffset() / 1000;
		return String.valueOf(timeZoneRawOffseet);
	}

	/**
	 * Builds the token from the Wi-Fi MAC with every colon removed, so aa:bb:cc becomes aabbcc. A
	 * null MAC gives null.
	 */
	public String getDeviseToken() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String mac = info.getMacAddress();
		StringBuffer token = new StringBuffer();
		if (mac != null) {
			// MAC address with the colons stripped
			while (mac.contains(":") && mac.length()>0) {
				int indexStart = mac.indexOf(":");
				token.append(mac.substring(0, indexStart));
				mac = mac.substring(indexStart + 1, mac.length());
			}
			token.append(mac);
		} else
			token = null;
		return token == null ? null : token.toString();
	}

	public Map<String, String> getDeviceInfo() {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("uid", BPUserInfo.getInstance().getUid());
		// This MAC comes from HttpUtil, not from getMacAddress above.
		map.put("macAddress", HttpUtil.getLocalMacAddress(context));
		map.put("deviceType", "android");
		map.put("deviceSystem", getDeviseSystem());
		map.put("deviceLanguage", getDeviseLanguage());
		map.put("deviceArea", getDeviseArea());
		map.put("timeZone", getTimeZone());
		map.put("deviceToken", getDeviseToken());
		map.put("gameId", BPUserInfo.getInstance().getGameId());
		map.put("gameVersion", BPUserInfo.getInstance().getGameVersion());
		map.put("type", "1");
		// Location is sent as decimal strings, and unset values become 0.0.
		map.put("locationLng", BPUserInfo.getInstance().getLongitude() + "");
		map.put("locationLat", BPUserInfo.getInstance().getLatitude() + "");
		map.put("action", "device");
		map.put("operation", "getInfo");
		map.put("cmsmid", BPUserInfo.getInstance().getClientId());
		map.put("gameId", BPUserInfo.getInstance().getGameId());
		map.put("channelId", BPUserInfo.getInstance().getChannelId());
		return map;
	}

	public void submitDeviceInfo() {
		if (HttpUtil.checkNetWorkStatus(context)) {
			// Runs off the calling thread. Any failure is printed and dropped, so the caller gets
			// neither a result nor an error.
			BPThreadPool.add(new Runnable() {
				@Override
				public void run() {
					try {
						BPBasicHttp.sendMsgToServer("http://api.example/index.php?",
								getDeviceInfo());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
