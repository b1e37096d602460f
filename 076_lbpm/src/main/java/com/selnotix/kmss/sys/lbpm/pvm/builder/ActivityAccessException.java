/*
 * Workflow runtime exception for access checks, with a message and an optional cause.
 */
package com.selnotix.kmss.sys.lbpm.pvm.builder;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

public class ActivityAccessException extends WorkflowRuntimeException {

	public ActivityAccessException(String message) {
		super(message);
	}

	public ActivityAccessException(String message, Exception exception) {
		super(message, exception);
	}

}
