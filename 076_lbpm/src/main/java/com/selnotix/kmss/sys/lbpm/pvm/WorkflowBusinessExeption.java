/*
 * Unchecked workflow error for business failures, passing message and optional cause straight to
 * WorkflowRuntimeException.
 */
package com.selnotix.kmss.sys.lbpm.pvm;

/**
 * 业务性异常
 */
public class WorkflowBusinessExeption extends WorkflowRuntimeException {

	public WorkflowBusinessExeption(String message) {
		super(message);
	}

	public WorkflowBusinessExeption(String message, Exception exception) {
		super(message, exception);
	}

}
