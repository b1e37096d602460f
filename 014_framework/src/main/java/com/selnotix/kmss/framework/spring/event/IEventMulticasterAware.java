/*
 * Callback interface for objects that receive the event multicaster through a setter.
 */
package com.selnotix.kmss.framework.spring.event;

/**
 * 需要感知事件注册对象的回调接口
 * 
 */
public interface IEventMulticasterAware {

	public void setEventMulticaster(IEventMulticaster eventMulticaster);

}
