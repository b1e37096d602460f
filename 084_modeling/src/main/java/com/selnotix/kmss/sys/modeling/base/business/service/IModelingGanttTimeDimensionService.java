/*
 * Contract for saving the Gantt time-dimension configuration read directly from an HTTP request.
 */
package com.selnotix.kmss.sys.modeling.base.business.service;

import javax.servlet.http.HttpServletRequest;

public interface IModelingGanttTimeDimensionService extends IModelingBusinessService {

	/**
	 * 
	 * 保存时间维度配置
	 * 
	 * @param request
	 * @throws Exception
	 */
	public void save(HttpServletRequest request) throws Exception;
}
