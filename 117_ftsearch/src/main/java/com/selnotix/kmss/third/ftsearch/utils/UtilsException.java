/*
 * Unchecked exception with an optional message, so throwing methods need no throws clause.
 */
package com.selnotix.kmss.third.ftsearch.utils;

/**
 * 工具类抛出的异常
 */
public class UtilsException extends RuntimeException {

	public UtilsException() {
		super();
	}

	public UtilsException(String message) {
		super(message);
	}

}
