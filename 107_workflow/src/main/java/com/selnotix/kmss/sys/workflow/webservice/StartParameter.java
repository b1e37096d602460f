/*
 * Workflow-package alias of LbpmStartParameter, declaring no extra methods.
 */
package com.selnotix.kmss.sys.workflow.webservice;

import com.selnotix.kmss.sys.lbpmservice.webservice.LbpmStartParameter;

public interface StartParameter extends LbpmStartParameter {
}
