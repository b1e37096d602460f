package com.selnotix.kmss.sys.cluster.interfaces;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.message.MessageCenterImp;

import java.util.List;

/**
 * 消息通讯中心
 *
 */
public abstract class MessageCenter {
	/**
	 * One MessageCenterImp is created when this class loads and shared by all callers. Use
	 * sendToServer to reach specific servers and sendToAll to broadcast. Receivers are registered
	 * per message type and stay registered until removed singly or by type.
	 */
	private final static MessageCenter instance = new MessageCenterImp();

	public static MessageCenter getInstance() {
		return instance;
	}

	/**
	 * 功能：返回消息中心是否已启动
	 */
	public abstract boolean isStarted();

	
	/**
	 * 功能：向服务器发送信息
	 * 注意：该方法用于特定服务器消息的发送，若需广播消息，请使用sendToAll方法。
	 * @param message
	 * @param server
	 * @throws Exception
	 */
	public abstract void sendToServer(IMessage message, String server)
			throws Exception;

	
	/**
	 * 功能：向服务器发送信息
	 * 注意：该方法用于特定服务器消息的发送，若需广播消息，请使用sendToAll方法。
	 * @param message
	 * @param server
	 * @throws Exception
	 */
	public abstract void sendToServer(IMessage message, List<String> server)
			throws Exception;

	
	/**
	 * 功能：发送集群消息到其他集群系统
	 * @param message
	 * @throws Exception
	 */
	public abstract void sendToOther(IMessage message) throws Exception;

	
	/**
	 * 功能：发送集群消息到所有的集群系统
	 * @param message
	 * @throws Exception
	 */
	public abstract void sendToAll(IMessage message) throws Exception;

	
	/**
	 * 功能：注册消息监听器
	 * @param type
	 * @param receiver
	 */
	public abstract void registReceiver(String type, IMessageReceiver receiver);
	
	
	/**
	 * 功能：删除消息监听器
	 */
	public abstract void unregistReceiver(String type, IMessageReceiver receiver);

	
	/**
	 * 功能：删除所有的消息监听器
	 * @param type
	 */
	public abstract void unregistAllReceiver(String type);
}
