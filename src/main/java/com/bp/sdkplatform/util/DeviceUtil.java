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
		String ss = info.getMacAddress();
		return ss;
	}

	public String getDeviseSystem() {
		String ss = Build.VERSION.RELEASE;
		return ss;
	}

	public String getDeviseLanguage() {
		String ss = Locale.getDefault().getLanguage();
		return ss;
	}

	public String getDeviseArea() {
		String ss = Locale.getDefault().getDisplayCountry();
		return ss;
	}

	public String getTimeZone() {
		int timeZoneRawOffseet = TimeZone.getDefault().getRawOffset() / 1000;
		String ss = String.valueOf(timeZoneRawOffseet);
		return ss;
	}

	public String getDeviseToken() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		android.net.wifi.WifiInfo info = wifi.getConnectionInfo();
		String ss = info.getMacAddress();
		StringBuffer ss1 = new StringBuffer();
		if (ss != null) {
			// MAC address with the colons stripped
			while (ss.contains(":") && ss.length()>0) {
				int indexStart = ss.indexOf(":");
				ss1.append(ss.substring(0, indexStart));
				ss = ss.substring(indexStart + 1, ss.length());
			}
			ss1.append(ss);
		} else
			ss1 = null;
		return ss1 == null ? null : ss1.toString();
	}

	public Map<String, String> getDeviceInfo() {
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("uid", BPUserInfo.getInstance().getUid());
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
