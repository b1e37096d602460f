/*
 * Unchecked exception that wraps a causing exception together with a message.
 */
package com.selnotix.kmss.tic.core.common.exception;

public class TicProcedureException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	public TicProcedureException(String message,Exception e){
		super(message,e);
	}
	
}
