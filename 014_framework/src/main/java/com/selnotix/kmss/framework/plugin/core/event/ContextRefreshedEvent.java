/*
 * Carries the plugin context as its source, signalling that the context was refreshed.
 */
package com.selnotix.kmss.framework.plugin.core.event;

import com.selnotix.kmss.framework.plugin.core.context.PluginContext;

/**
 * 描述：上下文刷新事件
 */
public class ContextRefreshedEvent extends PluginContextEvent {

	public ContextRefreshedEvent(PluginContext event) {
		super(event);
	}

}
