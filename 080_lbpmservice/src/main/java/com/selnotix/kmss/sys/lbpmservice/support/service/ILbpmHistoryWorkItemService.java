/*
 * Queries and actions on workflow history work items. It looks up items by process with activity
 * type or node, and by handler with model ids. It sends press reminders by id or by workitem,
 * reports handler status as JSON, and checks permission on a workitem through isSelf. It also
 * answers isCreate for a model id, tells whether a node was reviewed, and returns per-node handler
 * info as a JSON array.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ILbpmHistoryWorkItemService extends IBaseService {

	/**
	 * Sets the isLook flag for one org element within one process and returns an int result.
	 */
	int updateIsLook(Boolean isLook, String fdProcessId,
			SysOrgElement sysOrgElement);

	// 流程催办功能
	public void press(String id) throws Exception;

	/**
	 * 流程处理人状态
	 */
	public JSONObject getProcessStatus(String id);

	public void press(LbpmWorkitem lbpmWorkitem) throws Exception;

	/**
	 * 判断是否有权限
	 * 
	 * @param lbpmWorkitem
	 * @return
	 */
	public boolean isSelf(LbpmWorkitem lbpmWorkitem);

	public boolean isCreate(String fdModelId);

	List<LbpmHistoryWorkitem> findByProcessIdAndActivityType(String processId, String activityType);
	
	List<LbpmHistoryWorkitem> findByProcessIdAndNodeIdAndStatus(String processId, String fdNodeId);
	
	boolean queryIsReviewByProcessIdAndNodeId(String processId, String fdNodeId, String fdNodeName,String fdActivityType) throws Exception ;
	
	JSONArray queryNodeHandlerInfo(String processId, String fdNodeId,
			String extfdCurrentNodeId, RequestContext requestContext) throws Exception;
	
	List<LbpmWorkitem> findCommunicateWorkitem(String processId, String fdNodeId);
	
	/**
	 * 根据处理人id和文档id查询历史工作项
	 * 
	 * @param handlerId
	 * @param modelIds
	 * @return
	 */
	public List<LbpmHistoryWorkitem> findByHandlerIdAndModelId(String handlerId, List<String> modelIds);
}
