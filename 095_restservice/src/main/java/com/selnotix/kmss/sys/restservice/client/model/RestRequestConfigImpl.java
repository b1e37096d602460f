/*
 * Holds the settings of one REST site in plain fields: the retry count, the site uri, the
 * credentials and a map of default headers that setDefaultHeader fills one entry at a time.
 */
package com.selnotix.kmss.sys.restservice.client.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class RestRequestConfigImpl implements RestRequestConfig {

	/**
	 * Stays 0 until setRetry is called.
	 */
	private int retry;

	private String siteUri;

	private CommonAuthInfo authInfo;

	/**
	 * Final and never replaced, and getDefaultHeaders returns this same map, so changes made
	 * through it show here. LinkedHashMap keeps headers in the order they were first set; setting
	 * a name again replaces its value but keeps its first position.
	 */
	private final Map<String, String> defaultHeaders = new LinkedHashMap<String, String>();

	@Override
	public int getRetry() {
		return retry;
	}

	@Override
	public void setRetry(int retry) {
		this.retry = retry;
	}

	@Override
	public String getSiteUri() {
		return siteUri;
	}

	@Override
	public void setSiteUri(String siteUri) {
		this.siteUri = siteUri;
	}

	@Override
	public CommonAuthInfo getAuthInfo() {
		return authInfo;
	}

	@Override
	public void setAuthInfo(CommonAuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	@Override
	public Map<String, String> getDefaultHeaders() {
		return defaultHeaders;
	}

	@Override
	public void setDefaultHeader(String name, String value) {
		defaultHeaders.put(name, value);
	}
}
