/*
 * Serializable pair describing an attachment included in full-text search: the attachment key and
 * the field that holds its file name. It has accessors only.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;

/**
 * 全文检索配置中的附件：key为附件标识，fileNameField为附件文件名对应的字段
 */
public class SysCfgFtSearchAttachment implements Serializable {

	private String key;

	private String fileNameField;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFileNameField() {
		return fileNameField;
	}

	public void setFileNameField(String fileNameField) {
		this.fileNameField = fileNameField;
	}

}
