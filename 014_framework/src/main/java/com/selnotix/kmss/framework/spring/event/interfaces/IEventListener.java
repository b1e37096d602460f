package com.selnotix.kmss.framework.spring.event.interfaces;

import java.util.Collection;
import java.util.EventListener;

import org.springframework.context.ApplicationEvent;

/**
 * 事件监听器
 *
 */
public interface IEventListener extends EventListener {
	/**
	 * 事件类名
	 * 
	 * @return 监听的事件类列表
	 */
	public Collection<Class<? extends ApplicationEvent>> getEventClasses();

	/**
	 * 执行事件的监听操作
	 * 
	 * @param executor
	 *            事件执行过滤器
	 */
	public void execute(IEventExecutor executor);
}
