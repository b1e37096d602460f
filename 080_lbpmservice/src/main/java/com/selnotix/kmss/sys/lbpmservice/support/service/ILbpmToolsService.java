package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

/**
 * Batch maintenance tools. Each update takes an array of process ids plus the HTTP request, and
 * may throw.
 */
public interface ILbpmToolsService extends IBaseService {
	/**
	 * 重构流程所有节点
	 * @param processIds
	 * @param request
	 * @throws Exception
	 */
	public void updateNodeName(String[] processIds,HttpServletRequest request)throws Exception;
	
	/**
	 * 重构流程所有处理人
	 * @param processIds
	 * @param request
	 * @throws Exception
	 */
	public void updateHandlerName(String[] processIds,HttpServletRequest request)throws Exception;
	
	/**
	 * 更新指纹
	 * @param processIds
	 * @param request
	 * @throws Exception
	 */
	public void updateFingerPrint(String[] processIds,HttpServletRequest request)throws Exception;
	
	/**
	 * 更新面板流程信息化组件
	 * @param processIds
	 * @param request
	 * @throws Exception
	 */
	public void updateFacePrint(String[] processIds,HttpServletRequest request)throws Exception;
	
	/**
	 * 更新流程节点超时时间
	 * @param processIds
	 * @param request
	 * @throws Exception
	 */
	public void updateNodeTimeout(String[] processIds,HttpServletRequest request)throws Exception;
	
	/**
	 * 更新通知方式
	 * @param processIds
	 * @param request
	 * @throws Exception
	 */
	public void updateNotifyType(String[] processIds,HttpServletRequest request)throws Exception;
	
	/**
	 * 读取节点/处理人重构映射信息
	 * @param request
	 * @param modelName
	 * @throws Exception
	 */
	public void listMatrix(HttpServletRequest request, String modelName)throws Exception;

	/**
	 * Works on one process and node by id, unlike the batch methods, and takes no request.
	 */
	public void updateMatrixVersion(String procId, String nodeId) throws Exception;

}
