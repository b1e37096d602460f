/*
 * Unchecked workflow exception that only forwards a caller-supplied message to
 * WorkflowRuntimeException.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

public class TypeUnsupportedException extends WorkflowRuntimeException {

	public TypeUnsupportedException(String msg){
		super(msg);
	}
}
