/*
 * Carries a recording's file path and size from the recorder to its caller; the size is kept as
 * text, and callers must check the path for null.
 */
package com.bp.sdkplatform.chat;

/**
 * 一段录音的结果: 文件路径(太短时为 null)和大小。
 */
public class BPVoiceResult {

	private String filePath;
	private String fileSize;

	public String getFilePath() {
		return filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
}
