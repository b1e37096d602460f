/*
 * Unchecked workflow exception marked as a ReasonException. It wraps a root cause, optionally with
 * a message, and passes both unchanged to the superclass.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

/**
 * 在流程执行过程中，组织架构解析错误有可能发生的异常。
 */
public class OrgParseRuntimeException extends WorkflowRuntimeException implements ReasonException {

	private static final long serialVersionUID = -8312075567211825305L;
	
	public OrgParseRuntimeException(Exception ex) {
		super(ex);
	}
	public OrgParseRuntimeException(String msg, Exception root) {
        super(msg, root);
	}

}
