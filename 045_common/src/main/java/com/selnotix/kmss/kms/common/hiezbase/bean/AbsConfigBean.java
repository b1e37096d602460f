/*
 * Holds one service's connection settings (switch, name, id, key, validity value, server id and
 * server base URL) as a mutable bean whose setters return this for chaining. Subclasses add only
 * the module tag through getSourceModule.
 */
package com.selnotix.kmss.kms.common.hiezbase.bean;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述 服务配置信息
 */
public abstract class AbsConfigBean {
	/**
	 * 服务开关，默认false
	 */
	protected boolean enable;
	/**
	 * 服务名称
	 */
	protected String appName;
	/**
	 * 配置id
	 */
	protected String appId;
	/**
	 * 密钥
	 */
	protected String appKey;
	/**
	 * 有效期
	 */
	protected Integer expres;
	/**
	 * 服务端ID
	 */
	protected String hiezServerAppId;
	/**
	 * 服务端域名
	 */
	protected String hiezServerUrl;

	/**
	 * Leaves every field unset, so enable starts false and the rest start null.
	 */
	public AbsConfigBean() {

	}

	public AbsConfigBean(String appName, String appId, String appKey) {
		this.appName = appName;
		this.appId = appId;
		this.appKey = appKey;
	}

	public boolean isEnable() {
		return enable;
	}

	/**
	 * Setters return the base type, so after a chained setter only base-class methods are
	 * reachable without a cast.
	 */
	public AbsConfigBean setEnable(boolean enable) {
		this.enable = enable;
		return this;
	}

	public String getAppName() {
		return appName;
	}

	public AbsConfigBean setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public String getAppId() {
		return appId;
	}

	public AbsConfigBean setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public String getAppKey() {
		return appKey;
	}

	public AbsConfigBean setAppKey(String appKey) {
		this.appKey = appKey;
		return this;
	}

	public Integer getExpres() {
		return expres;
	}

	public AbsConfigBean setExpres(Integer expres) {
		this.expres = expres;
		return this;
	}

	public String getHiezServerAppId() {
		return hiezServerAppId;
	}

	public AbsConfigBean setHiezServerAppId(String hiezServerAppId) {
		this.hiezServerAppId = hiezServerAppId;
		return this;
	}

	public String getHiezServerUrl() {
		// A null, empty or whitespace-only URL is reported as null rather than as an empty string.
		if (StringUtils.isBlank(hiezServerUrl)) {
			return null;
		}
		// Appends a trailing slash and stores it back, so later reads skip the append and callers
		// can concatenate a relative path directly; e.g. "host/api" becomes "host/api/".
		hiezServerUrl = hiezServerUrl.endsWith("/") ? hiezServerUrl : hiezServerUrl + "/";
		return hiezServerUrl;
	}

	public AbsConfigBean setHiezServerUrl(String hiezServerUrl) {
		this.hiezServerUrl = hiezServerUrl;
		return this;
	}

	/**
	 * Each subclass names the module its configuration belongs to.
	 */
	public abstract String getSourceModule();
}
