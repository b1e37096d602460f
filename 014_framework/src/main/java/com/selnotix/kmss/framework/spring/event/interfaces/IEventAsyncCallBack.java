package com.selnotix.kmss.framework.spring.event.interfaces;

/**
 * 标识回调为异步执行，参见@EventCallBack的asynchronous属性
 *
 */
public interface IEventAsyncCallBack extends IEventCallBack {

}
