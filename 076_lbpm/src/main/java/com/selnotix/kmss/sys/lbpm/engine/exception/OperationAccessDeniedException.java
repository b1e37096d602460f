/*
 * Unchecked workflow exception whose message comes from the sys-lbpm-engine bundle, with the
 * operation name substituted in when the exception is constructed.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.util.ResourceUtil;

/**
 * 当操作执行者没有正确权限的执行操作时，抛出此异常
 */
public class OperationAccessDeniedException extends WorkflowRuntimeException {

	private static final long serialVersionUID = -1748571292868988014L;
	
	/**
	 * The message is localized in the constructor through ResourceUtil, and operationName is not
	 * stored anywhere.
	 */
	public OperationAccessDeniedException(String operationName) {
		super(
				ResourceUtil.getString("error.OperationAccessDeniedException",
						"sys-lbpm-engine", null, operationName));
	}
	
}
