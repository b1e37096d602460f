/*
 * Hook consulted with each bean before it is registered, answering with a boolean.
 */
package com.selnotix.kmss.framework.plugin.core.event;

import com.selnotix.kmss.framework.plugin.core.PluginsException;

/**
 * 描述：注册处理器
 */
public interface IRegistryProcessor extends IEvent {

	public boolean postProcessBeforeRegistry(Object bean) throws PluginsException;
}
