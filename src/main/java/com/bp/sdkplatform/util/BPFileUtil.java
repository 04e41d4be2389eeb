/*
 * Formats a file's length using 1024-based units with two decimals.
 */
package com.bp.sdkplatform.util;

import java.io.File;
import java.util.Locale;

/**
 * 文件工具
 */
public class BPFileUtil {

	/**
	 * 文件大小文本: 不足1KB时是字节数加 "B" (如 "512B"), 更大时是 "K"/"M"/"G" (如 "12.50K"),
	 * 所以只有以字节计的大小以 "B" 结尾 (BPVoice 据此丢弃太短的录音)
	 */
	public static String getFileSize(File file) {
		long size = file.length();
		if (size < 1024) {
			return size + "B";
		}
		// Example: 1536 bytes gives "1.50K", and exactly 1024 gives "1.00K". Locale.US keeps the
		// decimal point a dot on every device.
		if (size < 1024L * 1024) {
			return String.format(Locale.US, "%.2fK", size / 1024.0);
		}
		if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fM", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fG", size / (1024.0 * 1024 * 1024));
	}
}
