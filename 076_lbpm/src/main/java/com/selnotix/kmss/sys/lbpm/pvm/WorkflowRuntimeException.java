/*
 * Base unchecked exception for the workflow engine, built on Spring's NestedRuntimeException.
 */
package com.selnotix.kmss.sys.lbpm.pvm;

import org.springframework.core.NestedRuntimeException;

/**
 * 运行期异常
 *
 */
public class WorkflowRuntimeException extends NestedRuntimeException {

	public WorkflowRuntimeException(String message) {
		super(message);
	}

	public WorkflowRuntimeException(String message, Exception exception) {
		super(message, exception);
	}

	/**
	 * A cause-only exception gets an empty message rather than null.
	 */
	public WorkflowRuntimeException(Exception exception) {
		super("", exception);
	}

	@Override
    public String toString(){
        // Returns the localized message alone, without the class name, or an empty string when it
        // is null.
        String message = getLocalizedMessage();
        return message != null ? message : "";
    }
}
