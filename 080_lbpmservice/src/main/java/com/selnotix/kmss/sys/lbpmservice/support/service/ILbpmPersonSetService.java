/*
 * Person-setting service that adds one lookup of the default identity id used by tag selection.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ILbpmPersonSetService extends IBaseService {
	/**
	 * 获取标签选择的默认身份ID
	 *
	 * @return
	 * @throws Exception
	 */
	public String findDefaultIdentity() throws Exception;
}
