package com.selnotix.kmss.kms.common.edition.bean;

import java.util.Map;

/**
 * A page filtered by request parameters: the page name (last URL segment) and, per parameter,
 * the ";"-separated values that select it.
 */
public class KmsUrlFilterCheck {

	private String url;

	private Map<String, String> paramMap;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public void setParamMap(Map<String, String> paramMap) {
		this.paramMap = paramMap;
	}
}
