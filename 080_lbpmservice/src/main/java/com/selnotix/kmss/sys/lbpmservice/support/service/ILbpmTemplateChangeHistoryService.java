/*
 * Records change history of process templates when needed and counts history entries matching a
 * template's common information.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;

public interface ILbpmTemplateChangeHistoryService extends IBaseService {

	/**
	 * 如果必要的话，记录流程模板的变更历史
	 * @param model 当前流程模板
	 */
	void addLogIfNecessary(LbpmTemplate model) throws Exception;
	
	/**
	 * 根据公共信息获取相应的记录数
	 * @param model
	 * @return
	 */
	public int getCountByCommon(LbpmTemplate model);
}
