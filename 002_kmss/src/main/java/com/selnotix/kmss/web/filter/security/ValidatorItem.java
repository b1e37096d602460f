package com.selnotix.kmss.web.filter.security;

import java.util.regex.Pattern;

/**
 * A URL scan rule: on URIs matching the url expression, the named parameters must not contain
 * any of the keywords.
 */
public class ValidatorItem {

	private final Pattern url;

	private final String[] param;

	private final String[] keyword;

	public ValidatorItem(String url, String[] param, String[] keyword) {
		this.url = Pattern.compile(url == null ? ".*" : url);
		this.param = param;
		this.keyword = keyword;
	}

	/**
	 * Whether the rule applies to the URI (without context path).
	 */
	public boolean isMath(String uri) {
		return uri != null && url.matcher(uri).matches();
	}

	public String[] getParam() {
		return param;
	}

	public String[] getKeyword() {
		return keyword;
	}
}
