/*
 * Business-message exception that only wraps the causing throwable and adds no message text or
 * state of its own.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessMessageExeption;

public class FindTemplateFailedException extends
        WorkflowBusinessMessageExeption {

	private static final long serialVersionUID = -5658883923068655677L;


	public FindTemplateFailedException(Throwable e) {
        super(e);
    }
}
