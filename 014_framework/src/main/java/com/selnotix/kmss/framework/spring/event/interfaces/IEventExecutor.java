package com.selnotix.kmss.framework.spring.event.interfaces;

import org.springframework.context.ApplicationEvent;

/**
 * 事件过滤器
 *
 */
public interface IEventExecutor {

	/**
	 * 获取当前事件过滤器过滤的事件
	 * 
	 * @return 事件
	 */
	public ApplicationEvent getEvent();

	/**
	 * 执行事件的所有响应操作
	 */
	public void run();
}
