/*
 * Runtime-retained marker for event-handling methods: events lists the event classes the method
 * responds to, and asynchronous asks for the callback to run asynchronously.
 */
package com.selnotix.kmss.framework.spring.event.interfaces;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.ApplicationEvent;

/**
 * 事件响应回调标识
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface EventCallBack {

	/**
	 * 回调时需要响应的事件对象
	 * 
	 * @return 事件类列表
	 */
	public Class<? extends ApplicationEvent>[] events() default {
		// By default the only event class listed is ApplicationEvent itself.
		ApplicationEvent.class };

	/**
	 * 是否异步执行回调
	 * 
	 * @return true:异步执行
	 */
	boolean asynchronous() default false;

}
