/*
 * Contract for saving a Gantt colour-scheme configuration read directly from the HTTP request.
 */
package com.selnotix.kmss.sys.modeling.base.business.service;

import javax.servlet.http.HttpServletRequest;

public interface IModelingGanttColorProgrammeService extends IModelingBusinessService {

	/**
	 * 
	 * 保存颜色方案配置
	 * 
	 * @param request
	 * @throws Exception
	 */
	public void save(HttpServletRequest request) throws Exception;
}
