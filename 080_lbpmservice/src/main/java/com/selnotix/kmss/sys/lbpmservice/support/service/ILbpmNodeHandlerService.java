package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * Does not extend IBaseService; both overloads answer for one node.
 */
public interface ILbpmNodeHandlerService {
	/**
	 * 获取人工处理的操作人确认的可选处理人
	 * 
	 * @param processInstance
	 * @param fdNodeId
	 * @return 处理人列表
	 */
	public List<SysOrgElement> getOptHandlerList(ProcessInstance processInstance, String fdNodeId);
	
	/**
	 * 获取人工处理的操作人确认的可选处理人
	 * 
	 * @param processId
	 * @param fdNodeId
	 * @return
	 */
	public List<SysOrgElement> getOptHandlerList(String processId,String fdNodeId);
}
