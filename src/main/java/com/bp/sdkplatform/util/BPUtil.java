/*
 * Turns an image URI into a file name. drawable or file URIs pass through whole, and others keep
 * the text after the last slash (a/b/c.png gives c.png). Other input gives null.
 */
package com.bp.sdkplatform.util;

public class BPUtil {
	
	/**
	 * 根据远程地址获取文件名
	 */
	public static String getImageName(String imageUri) {
		String name = null;
		if (imageUri != null && !"".equals(imageUri)) {
			if (imageUri.startsWith("drawable") || imageUri.startsWith("file")) {
				name = imageUri;
			} else if (imageUri.contains("/")) {
				name = imageUri.substring(imageUri.lastIndexOf("/") + 1);
			}
		}
		return name;
	}
	
}
