/*
 * Lets callers replace or append configuration locations. The constant lists comma, semicolon,
 * space, tab and newline as location delimiters.
 */
package com.selnotix.kmss.framework.plugin.core.context;

public interface IExtendConfigurableApplicationContext extends IConfigurableApplicationContext {

	/**
	 * 上下文配置位置定界符
	 */
	public static final String CONFIG_LOCATION_DELIMITERS = ",; \t\n";

	/** 设定上下文配置位置 */
	public void setConfigLocations(String[] locations);

	/** 追加上下文配置文件。重新刷新上下文 */
	public void addConfigLocations(String[] locations) throws IllegalStateException;

}
