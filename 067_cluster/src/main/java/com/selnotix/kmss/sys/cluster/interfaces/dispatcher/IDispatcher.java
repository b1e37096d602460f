/*
 * Declares a named message receiver that can be started and stopped to customize dispatch.
 */
package com.selnotix.kmss.sys.cluster.interfaces.dispatcher;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;

/**
 * 消息调度接口，用于定制消息调度
 */
public interface IDispatcher extends IMessageReceiver {

	/**
	 * 该调度器的唯一标识
	 */
	public String getName();

	public void start();

	public void stop();

}
