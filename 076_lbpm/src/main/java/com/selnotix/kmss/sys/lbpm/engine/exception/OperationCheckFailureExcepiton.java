/*
 * Workflow business exception with one constructor that forwards the caller's message unchanged to
 * WorkflowBusinessExeption.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;

public class OperationCheckFailureExcepiton extends WorkflowBusinessExeption {

	private static final long serialVersionUID = -6706183709159342791L;

	public OperationCheckFailureExcepiton(String msg) {
		super(msg);
	}

	
}
