/*
 * Gantt service contract: it reads the included parameters from a request context as a string
 * list, and it copies documents by id.
 */
package com.selnotix.kmss.sys.modeling.base.business.service;

import com.selnotix.kmss.common.actions.RequestContext;

import java.util.List;

public interface IModelingGanttService extends IModelingBusinessService {

	/**
	 * 获取请求中包含的参数
	 */
	public List<String> getIncParams(RequestContext requestContext)
			throws Exception;

	/**
	 * 复制文档
	 *
	 * @param ids
	 * @throws Exception
	 */
	public void copyDoc(String[] ids) throws Exception;
}
