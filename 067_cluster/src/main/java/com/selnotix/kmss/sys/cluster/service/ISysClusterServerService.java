package com.selnotix.kmss.sys.cluster.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.Map;

/**
 * 服务器服务类
 * 
 *
 */
public interface ISysClusterServerService extends IBaseService {

	/**
	 * 在启动程序中等待初始化
	 */
	public void waitForInit();

	/**
	 * 初始化
	 * 
	 * @throws Exception
	 *             发生的异常
	 */
	public void init() throws Exception;

	/**
	 * 关闭（广播关闭）
	 */
	public void doShutdown();

	/**
	 * 刷新服务器信息
	 * 
	 * @throws Exception
	 *             发生的异常
	 */
	public void doRefreshServer() throws Exception;

	/**
	 * 拉出服务器信息
	 * 
	 * @return 服务器信息
	 * @throws Exception
	 *             发生的异常
	 */
	public Map<String, String> getServerOptions() throws Exception;

	/**
	 * 服务器是否有动态节点
	 * 
	 * @return 动态节点存在与否
	 */
	public boolean isDynamicEnabled();

}
