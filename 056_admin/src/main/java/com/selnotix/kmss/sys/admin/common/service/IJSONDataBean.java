package com.selnotix.kmss.sys.admin.common.service;

import com.selnotix.kmss.common.actions.RequestContext;

import net.sf.json.JSON;

/**
 * 用于返回类似于KMSS coomon view xml输出那样的json结构数据类
 */
public interface IJSONDataBean {

	/**
	 * 获取JSON结构数据
	 * @param requestContext
	 * @return JSON结构数据
	 * @throws Exception
	 */
	JSON getDataJSON(RequestContext requestContext)
			throws Exception;

}
