/*
 * An immutable cluster message describing one login template change; all three values are fixed at
 * construction and only read afterwards.
 */
package com.selnotix.kmss.sys.profile.model;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 登录模板变更的集群消息：模板key、操作标志（1上传、2删除、3切换为客制化模板）与文件名。
 */
public class SysLoginTemplateMessage implements IMessage {

	private static final long serialVersionUID = 1L;

	private String templateKey;

	private String flag;

	private String fileName;

	/**
	 * Fields not given by a shorter constructor stay null, so receivers must allow a null flag or
	 * file name.
	 */
	public SysLoginTemplateMessage(String templateKey) {
		this.templateKey = templateKey;
	}

	public SysLoginTemplateMessage(String templateKey, String flag) {
		this(templateKey);
		this.flag = flag;
	}

	/**
	 * Each constructor delegates to the one with one argument fewer, so the key is always set
	 * first.
	 */
	public SysLoginTemplateMessage(String templateKey, String flag, String fileName) {
		this(templateKey, flag);
		this.fileName = fileName;
	}

	public String getTemplateKey() {
		return templateKey;
	}

	public String getFlag() {
		return flag;
	}

	public String getFileName() {
		return fileName;
	}
}
