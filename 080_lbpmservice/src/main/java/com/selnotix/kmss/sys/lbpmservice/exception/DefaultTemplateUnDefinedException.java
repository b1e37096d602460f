/*
 * Business-message exception whose message is one fixed key string; the constructor takes no
 * arguments, so nothing is substituted into it.
 */
package com.selnotix.kmss.sys.lbpmservice.exception;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessMessageExeption;

public class DefaultTemplateUnDefinedException extends
		WorkflowBusinessMessageExeption
{

	public DefaultTemplateUnDefinedException() {
		super("sys-lbpmservice-support:lbpmTemplate.error.default.undefined");
	}

}
