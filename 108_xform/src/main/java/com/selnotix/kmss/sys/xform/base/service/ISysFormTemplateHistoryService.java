/*
 * History template service that adds one lookup, which returns a list of history versions for a
 * template chosen by the request.
 */
package com.selnotix.kmss.sys.xform.base.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface ISysFormTemplateHistoryService extends IBaseService {
	/**
	 * 获取表单模版的历史数据版本
	 * 
	 * @param request
	 *            请求对象,需要参数fdTemplateId
	 * @return 历史数据版本列表
	 * @throws Exception
	 */
	public List getVersionDataByField(HttpServletRequest request)
			throws Exception;
}
