package com.selnotix.kmss.sys.cluster.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;
import java.util.Map;

/**
 * 功能分组服务类
 * 
 *
 */
public interface ISysClusterGroupFuncService extends IBaseService {

	/**
	 * 保存功能分组关系
	 * 
	 * @param map
	 *            功能分组关系map
	 * @throws Exception
	 *             发生的异常
	 */
	public void saveGroupFunc(Map<String, List<String>> map) throws Exception;
}
