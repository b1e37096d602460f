/*
 * Holds one process-wide PluginContext in a static field that setPluginContext writes and
 * getPluginContext reads; it stays null until set, and access is not synchronized.
 */
package com.selnotix.kmss.framework.plugin.service;

import com.selnotix.kmss.framework.plugin.core.context.PluginContext;

/**
 * 为第三方扩展提供插件上下文。
 */
public class ExternalService {
	/** 插件上下文 */
	private static PluginContext plugin = null;

	/**
	 * 获取插件上下文。
	 * 
	 * @return 返回插件上下文
	 */
	public static PluginContext getPluginContext() {
		return plugin;
	}

	/**
	 * 设置插件上下文。
	 * 
	 * @param plugin
	 *            插件上下文
	 */
	public static void setPluginContext(PluginContext plugin) {
		ExternalService.plugin = plugin;
	}
}
