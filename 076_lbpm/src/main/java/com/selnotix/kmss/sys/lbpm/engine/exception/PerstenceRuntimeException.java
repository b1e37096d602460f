/*
 * Unchecked workflow exception with no added state; its single constructor only wraps the given
 * exception as the cause.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

/**
 * 在操作持久化时发生的不可预料异常。
 */
public class PerstenceRuntimeException extends WorkflowRuntimeException {

	private static final long serialVersionUID = 958898187486957964L;

	public PerstenceRuntimeException(Exception ex) {
		super(ex);
	}
	
}
