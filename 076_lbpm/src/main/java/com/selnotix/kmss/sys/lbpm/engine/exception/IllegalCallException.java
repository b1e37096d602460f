/*
 * Unchecked workflow exception whose single constructor forwards a caller-supplied message to
 * WorkflowRuntimeException.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

public class IllegalCallException extends WorkflowRuntimeException {

	private static final long serialVersionUID = 1959216411006647083L;

	public IllegalCallException(String msg){
		super(msg);
	}
}
