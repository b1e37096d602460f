/*
 * Event raised after a rollback; it is handled before the release event.
 */
package com.selnotix.kmss.framework.spring.event.transaction;

import org.springframework.context.ApplicationEvent;

/**
 * 事务回滚后触发的事件，在EventOfTransactionRelease之前响应。
 * 
 * 
 */
public class EventOfTransactionRollBack extends ApplicationEvent {

	public EventOfTransactionRollBack(Object source) {
		super(source);
	}
}
