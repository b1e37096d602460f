/*
 * Resolves the operations definition that a given one refers to. It also carries a one-time reset
 * of the deleted flag on older operation rows.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationsDefinition;

public interface ILbpmOperMainService extends IBaseService {
	public OperationsDefinition getRefOperationsDefinition(
			OperationsDefinition modelobj);
	
	/**
	 * 将老版本lbpm_oper_main表中fd_is_refresh=false的fd_is_deleted字表更新为false
	 */
	public void initFdIsDeleted();
}
