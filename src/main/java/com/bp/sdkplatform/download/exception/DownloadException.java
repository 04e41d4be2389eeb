/*
 * Checked exception that a download task throws, carrying only a human-readable message and no
 * cause.
 */
package com.bp.sdkplatform.download.exception;

/**
 * 下载任务出错, 带一条说明
 */
public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	public DownloadException(String message) {
		super(message);
	}

}
