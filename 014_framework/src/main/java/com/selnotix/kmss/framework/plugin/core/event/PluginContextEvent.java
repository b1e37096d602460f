/*
 * Base for events whose source is a PluginContext, with typed access to that source.
 */
package com.selnotix.kmss.framework.plugin.core.event;

import com.selnotix.kmss.framework.plugin.core.context.PluginContext;

/**
 * 描述：上下文事件
 */
public abstract class PluginContextEvent extends PluginEvent {

	public PluginContextEvent(PluginContext pluginContext) {
		super(pluginContext);
	}

	/**
	 * Casts the event source back to PluginContext; it holds because the constructor accepts only
	 * a PluginContext.
	 */
	public final PluginContext getPluginContext() {
		return (PluginContext) getSource();
	}

}
