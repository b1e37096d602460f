package com.selnotix.kmss.sys.lbpmperson.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 流程个人设置服务接口
 * 
 */
public interface ISysLbpmPersonService extends IBaseService {

	/**
	 * 单条快速审批或驳回
	 * 
	 * @param uuid
	 *            待审批记录的标识
	 * @param type
	 *            agree、refuse
	 * @param remark
	 *            批注
	 * @throws Exception
	 */
	void approveOne(String uuid, String type, String remark) throws Exception;
	
	/**
	 * 多条快速审批或驳回/拒绝
	 * 
	 * @param uuids
	 *            待审批记录的标识
	 * @param type
	 *            agree、refuse
	 * @param remark
	 *            批注
	 * @throws Exception
	 */
	void approveAll(String[] uuids, String type, String remark) throws Exception;
}
