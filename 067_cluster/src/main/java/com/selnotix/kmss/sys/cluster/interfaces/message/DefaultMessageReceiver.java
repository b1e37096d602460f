/*
 * Gives each subclass instance its own duplicate-suppressing queue, returned by getMessageQueue;
 * subclasses still supply receiveMessage.
 */
package com.selnotix.kmss.sys.cluster.interfaces.message;

/**
 * 消息接收监听可以继承该类，从而获得默认的消息队列
 */
public abstract class DefaultMessageReceiver implements IMessageReceiver {

	protected IMessageQueue messageQueue = new UniqueMessageQueue();

	@Override
	public IMessageQueue getMessageQueue() {
		return messageQueue;
	}

}
