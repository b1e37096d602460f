/*
 * Unchecked workflow exception for a failing formula function. The localized message is built
 * eagerly from a bundle key with the function name as its argument. LocaleException lets callers
 * rebuild that message for another locale.
 */
package com.selnotix.kmss.sys.lbpm.engine.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.util.ResourceUtil;

public class FormulaRuntimeException extends WorkflowRuntimeException implements LocaleException {

	private String funcName;

	/**
	 * funcName fills the bundle message's placeholder here and is also kept for
	 * getReplaceArguments.
	 */
	public FormulaRuntimeException(String funcName, Exception exception) {
		super(
				ResourceUtil.getString("error.FormulaRuntimeException",
						"sys-lbpm-engine", null, funcName), exception);
		this.funcName = funcName;
	}

	/**
	 * Returns the same key used in the constructor, prefixed with the bundle name so a caller can
	 * look it up again.
	 */
	@Override
	public String getMessageKey() {
		return "sys-lbpm-engine:error.FormulaRuntimeException";
	}

	@Override
	public Object[] getReplaceArguments() {
		return new Object[] { funcName };
	}

}
