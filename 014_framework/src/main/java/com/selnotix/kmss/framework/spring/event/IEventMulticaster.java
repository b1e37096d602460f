/*
 * Contract for dispatching an application event to one callback, to a collection of callbacks, or
 * to a bean's annotated methods. DefaultEventMulticaster funnels all three forms into the
 * collection form.
 */
package com.selnotix.kmss.framework.spring.event;

import com.selnotix.kmss.framework.spring.event.interfaces.IEventCallBack;

import java.util.Collection;

import org.springframework.context.ApplicationEvent;

/**
 * 事件注册接口，主要需要方法：
 * 1、根据订阅模式绑定事件事件的执行回调函数
 * 2、使用注解来绑定事件的执行回调函数
 * 
 */
public interface IEventMulticaster {

	public void attatchEvent(ApplicationEvent event,IEventCallBack callback);
	
	public void attatchEvent(ApplicationEvent event,Collection<IEventCallBack> callbacks);

    public void attatchEvent(ApplicationEvent event,Object annotationBean);

}
