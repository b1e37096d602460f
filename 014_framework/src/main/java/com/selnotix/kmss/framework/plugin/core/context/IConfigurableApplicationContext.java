/*
 * Lifecycle contract for a plugin context: a display name, plus refresh to load or reload the
 * configuration and close. Extension queries and the other factory operations come from the
 * extended interfaces.
 */
package com.selnotix.kmss.framework.plugin.core.context;

import com.selnotix.kmss.framework.plugin.core.PluginsException;
import com.selnotix.kmss.framework.plugin.core.factory.IDependentConfigFactory;
import com.selnotix.kmss.framework.plugin.core.factory.IDynamicConfigurableFactory;

public interface IConfigurableApplicationContext extends PluginContext, IDependentConfigFactory,
		IDynamicConfigurableFactory {

	/**
	 * 返回显示名称的上下文,返回上下文的人性化名称
	 */
	String getDisplayName();

	/**
	 * 刷新上下文。加载或重新加载配置信息
	 */
	void refresh() throws PluginsException, IllegalStateException;

	/**
	 * 关闭上下文
	 */
	void close();

}
