package com.selnotix.kmss.sys.ftsearch.db.service;

/**
 * 重建索引
 * 
 */
public interface IReStartIndexService {

	/**
	 * 删除索引缓存信息中需要再次索引模块配置信息
	 * 
	 * @throws Exception
	 */
	public void deleteSearchConfig() throws Exception;

	/**
	 * 删除索引缓存信息中需要再次索引模块配置信息
	 * 
	 * @throws Exception
	 */
	public void deleteSearchConfig(String perPath) throws Exception;
}
