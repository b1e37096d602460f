/*
 * Wraps a plugin context event as a Spring ApplicationEvent. The constructor stores it as the
 * event source, and getPluginContextEvent casts the source back to return it.
 */
package com.selnotix.kmss.framework.spring.event;

import com.selnotix.kmss.framework.plugin.core.event.PluginContextEvent;

import org.springframework.context.ApplicationEvent;

/**
 * 插件事件包装类
 * 
 */
public class PluginWraperEvent extends ApplicationEvent {
	
	public PluginWraperEvent(PluginContextEvent pluginEvent) {
		super(pluginEvent);
	}

	public final PluginContextEvent getPluginContextEvent(){
		return (PluginContextEvent) getSource();
	}
	
}
