package com.selnotix.kmss.sys.restservice.client.model;

import java.util.Map;

/**
 * Settings a REST client is built from.
 */
public interface RestRequestConfig {

	public int getRetry();

	public void setRetry(int retry);

	public String getSiteUri();

	public void setSiteUri(String siteUri);

	public CommonAuthInfo getAuthInfo();

	public void setAuthInfo(CommonAuthInfo authInfo);

	/** the headers sent with every request */
	public Map<String, String> getDefaultHeaders();

	public void setDefaultHeader(String name, String value);
}
