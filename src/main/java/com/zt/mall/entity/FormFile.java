/*
 * Describes one file for a multipart upload: its file name, the file on disk, the form field name
 * and the content type. A null or empty content type keeps the default application/octet-stream.
 */
package com.zt.mall.entity;

import java.io.File;

/**
 * 上传的文件
 */
public class FormFile {

	private String fileName;// 文件名
	private File file;// 文件
	private String parameterName;// 表单字段名
	private String contentType = "application/octet-stream";// 内容类型

	public FormFile(String fileName, File file, String parameterName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName;
		if (contentType != null && !"".equals(contentType)) {
			this.contentType = contentType;
		}
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
