package com.selnotix.kmss.framework.spring.event.interfaces;

import org.springframework.context.ApplicationEvent;

/**
 * 事件应答方法
 *
 */
public interface IEventCallBack {
	/**
	 * 执行事件的必要操作
	 * 
	 * @param event
	 *            事件对象
	 */
	public void execute(ApplicationEvent event) throws Throwable;
}
