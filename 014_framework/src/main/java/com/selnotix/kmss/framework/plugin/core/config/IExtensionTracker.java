package com.selnotix.kmss.framework.plugin.core.config;

/**
 * 扩展定义追踪
 */
public interface IExtensionTracker {

	public IExtensionDefinition[] unregisterExtensionDefinition();

}
