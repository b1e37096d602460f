/*
 * Serializable regular-expression check for a dictionary property: the pattern to match and the
 * message for a value that fails it. Nothing here compiles the pattern.
 */
package com.selnotix.kmss.sys.config.dict.models;

import java.io.Serializable;

/**
 * 正则表达式验证
 */
public class DictPattern implements Serializable {

	private static final long serialVersionUID = 1876245061927312048L;

	private String regexp;

	private String message;

	public String getRegexp() {
		return regexp;
	}

	public void setRegexp(String regexp) {
		this.regexp = regexp;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
