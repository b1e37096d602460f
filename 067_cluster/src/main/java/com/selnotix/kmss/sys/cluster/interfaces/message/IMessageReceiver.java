package com.selnotix.kmss.sys.cluster.interfaces.message;

/**
 * 消息接收监听
 */
public interface IMessageReceiver {

	/**
	 * Holds messages waiting to be passed to receiveMessage.
	 */
	public IMessageQueue getMessageQueue();

	/**
	 * 接收处理消息
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void receiveMessage(IMessage message) throws Exception;
}
