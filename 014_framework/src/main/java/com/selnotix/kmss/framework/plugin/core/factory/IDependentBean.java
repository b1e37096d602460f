package com.selnotix.kmss.framework.plugin.core.factory;

import com.selnotix.kmss.framework.plugin.core.event.PluginContextEvent;

/**
 * 描述：依赖插件(Bean)
 */
public interface IDependentBean {

	/**
	 * 得到注入类
	 */
	public Object getBean();

	/**
	 *  处理插件事件
	 */
	public void publishEvent(PluginContextEvent event);

	/**
	 * 销毁插件自定义资源
	 */
	public void destroy();

}
