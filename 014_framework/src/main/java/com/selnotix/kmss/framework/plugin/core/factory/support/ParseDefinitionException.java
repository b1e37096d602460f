/*
 * Raised when a plugin XML definition cannot be parsed, with or without an underlying cause.
 */
package com.selnotix.kmss.framework.plugin.core.factory.support;

import com.selnotix.kmss.framework.plugin.core.PluginsException;

/**
 * 描述：解释插件xml配置文件异常
 */
public class ParseDefinitionException extends PluginsException {
	/**
	 * Read by getName; neither constructor sets it.
	 */
	private String name;

	public ParseDefinitionException(String msg) {
		super(msg);
	}

	public ParseDefinitionException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public String getName() {
		return name;
	}
}
