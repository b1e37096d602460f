/*
 * Unchecked exception carrying a message and an optional cause, so callers need not declare or
 * catch it.
 */
package com.selnotix.kmss.third.ftsearch;

public class OneSearchRTException extends RuntimeException {

	public OneSearchRTException(String message, Throwable cause) {
		super(message, cause);
	}

	public OneSearchRTException(String message) {
		super(message);
	}
}
