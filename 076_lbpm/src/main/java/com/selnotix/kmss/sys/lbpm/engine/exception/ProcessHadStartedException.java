/*
 * Unchecked workflow exception with no added state; the caller supplies the full message text,
 * which is passed to the superclass.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

/**
 * 以用于表示当流程已经被启动的时候
 *
 *
 */
public class ProcessHadStartedException extends WorkflowRuntimeException {

	private static final long serialVersionUID = -8018183971683121298L;

	public ProcessHadStartedException(String msg) {
		super(msg);
	}

	

}
