/*
 * Unchecked exception that keeps the Throwable an event callback threw as its cause, along with a
 * descriptive message.
 */
package com.selnotix.kmss.framework.spring.event;

import org.springframework.core.NestedRuntimeException;

/**
 * 事件执行失败异常
 * 
 */
public class EventExecuteFailureException extends NestedRuntimeException {

	/**
	 * 事件执行失败异常构造函数
	 */
	public EventExecuteFailureException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
