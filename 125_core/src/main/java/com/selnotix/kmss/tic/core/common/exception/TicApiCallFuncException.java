/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.selnotix.kmss.tic.core.common.exception;

public class TicApiCallFuncException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TicApiCallFuncException(String message) {
		super(message);
	}
}
