/*
 * Contract for saving custom Gantt colours read straight from an HTTP request.
 */
package com.selnotix.kmss.sys.modeling.base.business.service;

import javax.servlet.http.HttpServletRequest;

public interface IModelingGanttColorCustomService extends IModelingBusinessService {

	/**
	 * 保存自定义颜色
	 */
	public void save(HttpServletRequest request) throws Exception;

}
