package com.selnotix.kmss.sys.cluster.service;

import java.util.List;
import java.util.Map;

/**
 * 分发器服务类
 * 
 *
 */
public interface ISysClusterDispatcherService {

	/**
	 * 初始化分发器的（新分发器注入到数据库）
	 * 
	 * @param dispatcherKeys
	 *            分发器的的key
	 * @param serverKey
	 *            服务器的key
	 * @throws Exception
	 *             发生的异常
	 */
	public void init(List<String> dispatcherKeys, String serverKey)
			throws Exception;

	/**
	 * 拉出映射表
	 * 
	 * @return 拉出的映射表
	 * @throws Exception
	 *             发生的异常
	 */
	public Map<String, List<String>> loadDispatcherServerMap() throws Exception;

	/**
	 * 保存分发映射表
	 * 
	 * @param map  映射表
	 * @throws Exception  发生的异常
	 */
	public void doSaveDispatcherServerMap(Map<String, List<String>> map)
			throws Exception;

	/**
	 * 检查 服务器关闭，则启用其他服务器的分发器
	 * 
	 * @throws Exception 发生的异常
	 */
	public void doCheckDispatcherServer() throws Exception;
}
