/*
 * Service contract for storing a configuration map under a key and reading it back by that key.
 */
package com.selnotix.kmss.sys.appconfig.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Map;

/**
 * 系统应用配置信息 服务接口
 */
public interface ISysAppConfigService extends IBaseService {
	public void add(String fdKey, Map dataMap) throws Exception;

	public Map findByKey(String fdKey) throws Exception;
}
