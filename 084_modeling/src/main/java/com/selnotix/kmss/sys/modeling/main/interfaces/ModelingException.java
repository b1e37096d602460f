/*
 * Unchecked exception that wraps an underlying cause along with a text describing the modeling
 * context of the failure, which callers read back through its getter.
 */
package com.selnotix.kmss.sys.modeling.main.interfaces;

import com.selnotix.kmss.common.exception.KmssRuntimeException;

public class ModelingException extends KmssRuntimeException {

	private String exceptionModelingContext;

	public ModelingException(Throwable cause, String exceptionModelingContext) {
		super(cause);
		this.exceptionModelingContext = exceptionModelingContext;
	}

	public String getExceptionModelingContext() {
		return exceptionModelingContext;
	}
}
