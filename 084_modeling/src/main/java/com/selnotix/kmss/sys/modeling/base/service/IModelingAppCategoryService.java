/*
 * Category service contract extending IBaseService. Its flow loader reads its inputs from the HTTP
 * request and returns a fastjson JSONArray, not the net.sf.json types that sibling services use.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

public interface IModelingAppCategoryService extends IBaseService {

	/**
	 * 查询是否有下级分类
	 *
	 * @param parentId
	 */
	public boolean checkHasApplication(String parentId)
			throws Exception;

	/**
	 * 获取模块流，用户移动端
	 *
	 * @param request
	 *            :token,appname和操作权限类型(oper:查询，add：新建)
	 */
	public JSONArray loadSysModelingAppModelFlow(
			HttpServletRequest request) throws Exception;
}
