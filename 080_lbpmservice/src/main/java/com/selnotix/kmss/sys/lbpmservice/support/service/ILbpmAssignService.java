/*
 * Service contract that applies an assignment submitted through LbpmAssignForm and deletes the
 * assignment records tied to one process id.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmAssignForm;

public interface ILbpmAssignService extends IBaseService {

	public void doAssign(LbpmAssignForm assignForm) throws Exception;

	public void deleteByProcessId(String processId);
}
