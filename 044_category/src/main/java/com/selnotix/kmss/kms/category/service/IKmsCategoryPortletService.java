package com.selnotix.kmss.kms.category.service;

import com.selnotix.kmss.common.actions.RequestContext;

import net.sf.json.JSONArray;

/**
 * 知识分类部件接口
 * 
 */
public interface IKmsCategoryPortletService {
	/**
	 * 获取部件的知识分类
	 * 
	 * @param requestContext
	 * 
	 * @return
	 * @throws Exception
	 */
	public JSONArray findPortlet(RequestContext requestContext) throws Exception;
}
