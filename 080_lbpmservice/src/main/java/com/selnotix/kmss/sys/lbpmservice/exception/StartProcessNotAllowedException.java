/*
 * Business-message exception created with an empty message string; its constructor takes no
 * arguments and it carries no other state.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessMessageExeption;

public class StartProcessNotAllowedException extends WorkflowBusinessMessageExeption {
    

	private static final long serialVersionUID = 5765755140447643584L;

	public StartProcessNotAllowedException() {
		super("");
	}
}
