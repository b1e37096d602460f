/*
 * Serializable holder for a module home page entry: a message key and a name for display, the page
 * URL, the module URL prefix it is registered under, and a free-form config string. All members
 * are plain accessors with no checks, so any field may be null.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;

/**
 * 模块主页配置，按urlPrefix登记
 */
public class SysCfgHomePage implements Serializable {

	private String messageKey;

	private String name;

	private String url;

	private String urlPrefix;

	/**
	 * 主页的配置
	 */
	private String config;

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

}
