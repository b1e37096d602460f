package com.selnotix.kmss.framework.spring.core;

/**
 * 上下文环境加载完成接口（事件监听器）
 * 
 */
public interface ContextLoadedListener {

	/**
	 * 所有上下文环境加载完毕后被自动调用
	 */
	public void afterContextLoaded();
	
}
