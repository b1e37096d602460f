/*
 * Spring application event that carries only its source object, with no extra fields.
 */
package com.selnotix.kmss.sys.readlog.interfaces;

import org.springframework.context.ApplicationEvent;

/**
 * 阅读日志事件
 */
public class Event_SysReadLog extends ApplicationEvent {

	public Event_SysReadLog(Object source) {
		super(source);
	}
}
