package com.selnotix.kmss.sys.cluster.message;

import com.selnotix.kmss.sys.cluster.model.SysClusterServer;

import java.util.List;

/**
 * 消息通道，提供从一个服务器到指定另外一个或多个服务器的消息发送能力
 */
public interface IMessageChannel {

	/**
	 * 开启消息通道，监听其它服务器的消息
	 * 
	 * @throws Exception
	 */
	public void start() throws Exception;

	/**
	 * 关闭消息通道，不再接收其它服务器的消息，也不能再向其它服务器发送消息
	 */
	public void close();

	/**
	 * 发送消息到指定的服务器
	 * 
	 * @param messageType
	 *            消息类型
	 * @param messageBody
	 *            消息内容
	 * @param targets
	 *            消息接收服务器
	 * @throws Exception
	 */
	public void sendMessage(String messageType, byte[] messageBody,
			List<SysClusterServer> targets) throws Exception;

}
