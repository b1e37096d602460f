/*
 * Unchecked exception with a message only; throwing it needs no throws clause.
 */
package com.selnotix.kmss.tic.core.common.exception;

public class TicBusionessException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	public TicBusionessException(String message) {
		super(message);
	}
}
