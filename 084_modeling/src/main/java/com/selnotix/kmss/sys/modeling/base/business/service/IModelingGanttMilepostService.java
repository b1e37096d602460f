package com.selnotix.kmss.sys.modeling.base.business.service;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

/**
 * Gantt milestones; unlike the other save methods, this one returns JSON.
 */
public interface IModelingGanttMilepostService extends IModelingBusinessService {

	/**
	 * 保存里程碑配置
	 * 
	 * @param request
	 * @return 保存返回用结果键值对
	 * @throws Exception
	 */
	public JSONObject save(HttpServletRequest request) throws Exception;
}
