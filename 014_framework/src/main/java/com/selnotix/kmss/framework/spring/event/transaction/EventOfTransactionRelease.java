/*
 * Event raised once a transaction has fully finished; it carries only its source.
 */
package com.selnotix.kmss.framework.spring.event.transaction;

import org.springframework.context.ApplicationEvent;

/**
 * 事务完全结束后触发的事件。
 * 
 * 
 */
public class EventOfTransactionRelease extends ApplicationEvent {

	public EventOfTransactionRelease(Object source) {
		super(source);
	}
}
