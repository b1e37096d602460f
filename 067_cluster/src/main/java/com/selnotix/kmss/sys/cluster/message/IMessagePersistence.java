package com.selnotix.kmss.sys.cluster.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;

import java.util.List;

/**
 * 消息存储接口，提供对消息的持久化能力
 */
public interface IMessagePersistence {

	/**
	 * 初始化
	 * 
	 * @throws Exception
	 */
	public void init() throws Exception;

	/**
	 * 保存消息到持久层
	 * 
	 * @param messageType
	 *            消息类型
	 * @param messageBody
	 *            消息内容
	 * @param targets
	 *            消息接收服务器
	 * @throws Exception
	 */
	public void doSaveMessage(String messageType, byte[] messageBody,
			List<SysClusterServer> targets) throws Exception;

	/**
	 * 从持久层加载指定数量的消息
	 * 
	 * @param limit
	 *            最大加载量
	 * @return 消息列表
	 * @throws Exception
	 */
	public List<IMessage> doLoadMessage(int limit) throws Exception;

	/**
	 * 删除指定服务器的持久消息
	 * 
	 * @param serverKey
	 *            服务器唯一标识
	 */
	public void deleteByServerKey(String serverKey) throws Exception;

}
