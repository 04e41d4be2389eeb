/*
 * Immutable value: the four fields are set once in the constructor and only read back, and nothing
 * here checks that the file exists.
 */
package com.bp.sdkplatform.share;

import java.io.File;

/**
 * multipart 表单里要上传的一个文件 (BPCommonUtil.uploadFile 读取)。
 */
public class BPFormFile {

	/** 上传时的文件名 */
	private String fileName;
	/**
	 * Local file to send; its own name does not have to match fileName.
	 */
	private File file;
	/** 表单字段名, 如 "image" */
	private String paramName;
	/** 内容类型, 如 "image/jpg" */
	private String contentType;

	public BPFormFile(String fileName, File file, String paramName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.paramName = paramName;
		this.contentType = contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getParamName() {
		return paramName;
	}

	public String getContentType() {
		return contentType;
	}
}
