/*
 * Event for a transaction that has committed; it carries only its source.
 */
package com.selnotix.kmss.framework.spring.event.transaction;

import org.springframework.context.ApplicationEvent;

/**
 * 事务提交后响应的事件。EventOfTransactionRelease事件则表示事务已经结束。
 * 
 * 
 */
public class EventOfTransactionCommit extends ApplicationEvent {

	public EventOfTransactionCommit(Object source) {
		super(source);
	}
}
