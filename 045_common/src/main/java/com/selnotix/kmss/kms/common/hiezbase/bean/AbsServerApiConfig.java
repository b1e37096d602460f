/*
 * Describes how calls to a remote server are set up. Subclasses supply the token URL, token header
 * key and configuration, while this class holds the token, header and request parameter maps and
 * the result service. The configuration is cached in config and replaced only when refreshConfig
 * reads getConfig again.
 */
package com.selnotix.kmss.kms.common.hiezbase.bean;

import com.selnotix.kmss.kms.common.hiezbase.service.IServerApiResultService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsServerApiConfig {
	/**
	 * getClass() resolves to the concrete subclass, so log lines carry the subclass's name.
	 */
	protected Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * 获取token地址
	 */
	protected String tokenUrl;
	/**
	 * 携带token时 token key值
	 */
	protected String tokenHeaderKey;
	/**
	 * 携带token时候token的参数
	 */
	protected Map<String, String> tokenMap;
	/**
	 * 携带header的参数
	 */
	protected Map<String, String> headerMap;
	/**
	 * 携带参数
	 */
	protected Map<String, Object> paramMap;
	/**
	 * 响应结果服务
	 */
	protected IServerApiResultService serverApiResultService;

	protected AbsConfigBean config;

	/**
	 * This constructor sets only the result service; the maps and config stay null until something
	 * fills them.
	 */
	public AbsServerApiConfig(IServerApiResultService serverApiResultService) {
		this.serverApiResultService = serverApiResultService;
	}

	public void refreshConfig() throws Exception {
		this.config = getConfig();
	}

	public abstract String getTokenUrl() throws Exception;

	public abstract String getTokenHeaderKey() throws Exception;

	/**
	 * Nothing in this class assigns tokenMap or headerMap, so they stay null unless a subclass
	 * sets them.
	 */
	public Map<String, String> getTokenMap() {
		return tokenMap;
	}

	public Map<String, Object> getParamMap() {
		return paramMap;
	}

	public void setParamMap(Map<String, Object> paramMap) {
		this.paramMap = paramMap;
	}

	public AbsServerApiConfig addParam(String key, Object val) {
		// Blank keys and null values are dropped silently; the map is created on first use, and a
		// repeated key overwrites the earlier value.
		if (StringUtils.isBlank(key) || null == val) {
			return this;
		}
		if (null == paramMap) {
			paramMap = new HashMap<String, Object>();
		}
		paramMap.put(key, val);
		return this;
	}

	public AbsServerApiConfig addParams(Map<String, String> paramMap) {
		if (MapUtils.isEmpty(paramMap)) {
			return this;
		}
		if (null == this.paramMap) {
			this.paramMap = new HashMap<String, Object>();
		}
		// putAll overwrites existing keys, and unlike addParam it does not check for blank keys or
		// null values.
		this.paramMap.putAll(paramMap);
		return this;
	}

	public Map<String, String> getHeaderMap() {
		return headerMap;
	}

	public IServerApiResultService getServerApiResultService() {
		return serverApiResultService;
	}

	/**
	 * 获取配置信息
	 */
	public abstract AbsConfigBean getConfig() throws Exception;
}
