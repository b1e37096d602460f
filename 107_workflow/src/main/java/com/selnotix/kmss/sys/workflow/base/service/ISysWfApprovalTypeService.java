/*
 * Declares the service contract for approval types, adding to the base service one lookup that
 * maps each audit note of a process to its bound approval type.
 */
package com.selnotix.kmss.sys.workflow.base.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.workflow.base.model.SysWfApprovalType;

import java.util.Map;

public interface ISysWfApprovalTypeService extends IBaseService {

	/**
	 * 根据流程ID，获取该流程下审批记录ID与其绑定的审批业务的对应关系
	 * 
	 * @param processId
	 *            流程ID
	 * @return 审批记录ID到审批业务的映射
	 * @throws Exception
	 */
	public Map<String, SysWfApprovalType> getSysWfApprovalType(String processId)
			throws Exception;

}
