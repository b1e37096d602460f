package com.selnotix.kmss.framework.plugin.core;

import org.springframework.core.NestedRuntimeException;

/**
 * Abstract base for unchecked plugin framework errors. Subclasses keep the nested cause through
 * Spring's NestedRuntimeException.
 */
public abstract class PluginsException extends NestedRuntimeException {

	/**
	 * Construct a <code>PluginsException</code> with the specified detail message.
	 * @param msg the detail message
	 */
	public PluginsException(String msg) {
		super(msg);
	}

	/**
	 * Construct a <code>PluginsException</code> with the specified detail message
	 * and nested exception.
	 * @param msg the detail message
	 * @param cause the nested exception
	 */
	public PluginsException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
