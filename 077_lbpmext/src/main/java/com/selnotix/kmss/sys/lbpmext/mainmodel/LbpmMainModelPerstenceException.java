/*
 * Wrapper, built from any caught Exception, that the main-model persistence service throws when a
 * call to the underlying service fails.
 */
package com.selnotix.kmss.sys.lbpmext.mainmodel;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;

/**
 * 调用主文档模型接口方法异常
 */
public class LbpmMainModelPerstenceException extends WorkflowRuntimeException {
	private static final long serialVersionUID = -2441282491451160251L;

	public LbpmMainModelPerstenceException(Exception exception) {
		super(exception);
	}

}
