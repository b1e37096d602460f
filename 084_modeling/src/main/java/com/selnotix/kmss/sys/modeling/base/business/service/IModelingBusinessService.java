/*
 * Common contract for the modeling business services, joining IExtendDataService and
 * IBaseCheckDeteleService with an auth-enabled lookup by id and a request-driven index build.
 */
package com.selnotix.kmss.sys.modeling.base.business.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.service.IBaseCheckDeteleService;

import javax.servlet.http.HttpServletRequest;

public interface IModelingBusinessService extends IExtendDataService,
		IBaseCheckDeteleService {

	/**
	 * 获取权限启用状态值
	 * 
	 * @param fdId
	 * @return
	 */
	public boolean isAuthEnabled(String fdId) throws Exception;

	/**
	 * 创建搜索索引
	 * 
	 * @param request
	 * @throws Exception
	 */
	public void buildIndex(HttpServletRequest request) throws Exception;

}
