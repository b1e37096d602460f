package com.selnotix.kmss.sys.cluster.interfaces.message;

/**
 * 消息队列，用户处理消息
 */
public interface IMessageQueue {

	/**
	 * 添加待处理的消息
	 * 
	 * @param message
	 */
	public void offer(IMessage message);

	/**
	 * 获取一条待处理消息
	 */
	public IMessage poll();

	/**
	 * 队列中消息数量
	 */
	public int size();
}
