/*
 * Unchecked Spring nested runtime exception that holds only a caller-supplied message and no
 * cause.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception;

import org.springframework.core.NestedRuntimeException;

public class NoAvailablePortException extends NestedRuntimeException {
	
	private static final long serialVersionUID = 1487839404996184604L;
	
	public NoAvailablePortException(String message) {
		super(message);
	}
	
}
