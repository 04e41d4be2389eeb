/*
 * Reads the channel id from the id entry of the bpfile properties asset, falling back to the
 * built-in default product ID.
 */
package com.bp.sdkplatform.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 资源获取类
 *
 */
public class ResUtil {

	// 默认的本平台productID
	private static final String DEFAULT_PRODUCT_ID = "50055";

	// 本SDK的配置文件
	private static final String PROPERTIES_FILE_NAME = "bpfile";

	/**
	 * 获取渠道号
	 * @param context
	 * 			上下文环境
	 */
	public static String getChannelId(Context context) {
		InputStream inputStream = null;
		try {
			// 打开bpfile
			inputStream = context.getResources().getAssets().open(PROPERTIES_FILE_NAME);
			Properties properties = new Properties();
			// 读取流
			properties.load(inputStream);
			// id
			return properties.getProperty("id", DEFAULT_PRODUCT_ID).trim();
		} catch (Exception e) {
			// Any failure, such as a missing asset or an unreadable stream, returns the default
			// instead of throwing.
			return DEFAULT_PRODUCT_ID;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
