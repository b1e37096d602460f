package com.selnotix.kmss.sys.cluster.interfaces.group;

import net.sf.json.JSONObject;

/**
 * 消息队列组配置存储
 */
public interface IGroupConfigStorer {

	/**
	 * 装载消息队列组配置
	 * 
	 * @param groupKey
	 * @param pattern
	 * @throws Exception
	 */
	public JSONObject loadGroupConfig(String groupKey, String pattern)
			throws Exception;

	/**
	 * 发布消息队列组配置
	 * 
	 * @param groupKey
	 * @param groupConfig
	 * @throws Exception
	 */
	public void publishGroupConfig(String groupKey, JSONObject groupConfig)
			throws Exception;

}
