/*
 * Workflow runtime exception that carries only a message, for when no context convertor can be
 * found.
 */
package com.selnotix.kmss.sys.lbpmext.notify;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

public class ConvertorNotFoundException extends WorkflowRuntimeException {

	private static final long serialVersionUID = 3575919780511588324L;

	public ConvertorNotFoundException(String message) {
		super(message);
	}

}
