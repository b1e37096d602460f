package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 流程批批量审批相关方法的处理接口
 *
 */
public interface ILbpmSummaryApprovalService extends IBaseService{
	
	/** 前台进行批量审批的数据查询方法 */
	public JSONObject findDataList(RequestContext requestContext) throws Exception;
	
	/**
	 * 批量审批流程的响应方法，快速审批使用此处理方法，不用再查询出LbpmProcess模型，affectedNodeId,如果参数值为空，则取流程当前节点
	 * @param processId
	 * @param affectedNodeId
	 * @param todoId
	 * @throws Exception
	 */
	public void approveOne(String processId, String affectedNodeId, String todoId) throws Exception;
	
	/** 前台进行批量审批的数据查询方法 */
	public JSONObject getDatas(RequestContext requestContext)
			throws Exception;
	
	/** 前台进行快速审批后todo处理*/
	public void setTodoDone(RequestContext requestContext) throws Exception;
	
	/**
	 * 根据当前人查询操作方案缺省值
	 * 
	 * @param requestContext 请求上下文
	 * @return 操作方案缺省值
	 */
	public List getOperationDefaultUsage(RequestContext requestContext);
	
	/**
	 * 快速审批获取度量信息
	 */
	public JSONArray getProcessReviewInfo(List processList, JSONObject params, RequestContext requestContext) throws Exception;
	
	
}
