/*
 * Exposes process operations as json-lib JSON: the available operations, operation parameters,
 * current nodes, audit options, flow logs and circulation approvers, plus a validation call for an
 * operation on a node.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.actions.RequestContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ILbpmProcessOperationService {
	public JSONArray getOperationList(String processId);
	public JSONObject getOperationParam(String operationType, String nodeId,
			String processId, String fdKey, RequestContext requestContext);
	
	/**
	 * Returns void, so a failed validation can only be reported by throwing, and only unchecked
	 * exceptions, as none is declared.
	 */
	public void validateProcess(String operationType, String nodeId, String processId);
	
	public JSONArray getCurrentNodesInfo(String processId);
	
	public JSONObject getAuditOptionList(String fdNodeKey, int fdOrder, int fdId);
	
	/**
	 * flag and mode are plain ints whose meaning is set by the implementation.
	 */
	public JSONObject getFlowLogList(String processId, int flag, int mode);
	
	/**
	 * 获取传阅节点审批人信息
	 * @param nodeId
	 * @return
	 */
	public JSONArray getApproverList(String nodeId);
}
