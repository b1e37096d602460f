/*
 * Event for the moment just before a transaction commits; it carries only its source.
 */
package com.selnotix.kmss.framework.spring.event.transaction;

import org.springframework.context.ApplicationEvent;

/**
 * 事务提交前响应的事件。
 * 
 * 
 */
public class EventOfTransactionBeforeCommit extends ApplicationEvent {

	public EventOfTransactionBeforeCommit(Object source) {
		super(source);
	}

}
