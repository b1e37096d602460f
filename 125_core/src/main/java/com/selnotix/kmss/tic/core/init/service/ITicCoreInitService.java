/*
 * Declares a service that lists the JSP paths configured for a module type.
 */
package com.selnotix.kmss.tic.core.init.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

public interface ITicCoreInitService extends IBaseService {

	/**
	 * 从插件中获取JSP文件路径
	 */
	List<String> getJspPathList(String moduleType) throws Exception;
}
