/*
 * Lets a bean receive the current context's configuration file locations, keyed by framework.
 */
package com.selnotix.kmss.framework.spring.core;

import java.util.Map;

/**
 * 感知当前上下文环境配置文件位置的接口
 * 
 */
public interface IConfigLocationAware {
	
	/**
	 * 注入当前上下文环境各框架的配置文件位置
	 */
	void setConfigLocationMap(Map<FrameworkName, String[]> configLocations);
	
	public enum FrameworkName {
		Plugin, Spring, Hibernat, Struts;
	}

}
