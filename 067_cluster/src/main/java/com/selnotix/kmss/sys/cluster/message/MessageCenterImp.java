/*
 * Routes cluster messages between servers. Receivers are registered per type string, from plugin
 * extensions at start or through registReceiver. Messages addressed to the local server go
 * straight onto the receive thread's queue. Messages for other servers are serialized, sent over a
 * Netty channel, and then saved through the persistence manager for the listed targets. start must
 * run before any send; until then every send is logged and dropped. The receive thread later calls
 * getReceivers to find the handlers for each message, keyed by its type or, failing that, its
 * class name.
 */
package com.selnotix.kmss.sys.cluster.message;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageInType;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.cluster.util.Logger;
import com.selnotix.kmss.sys.cache.redis.SerializeUtils;
import com.selnotix.kmss.sys.cluster.util.SysClusterConstants;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心实现类
 */
public class MessageCenterImp extends MessageCenter implements
		SysClusterConstants {

	private boolean started = false;

	/**
	 * Maps a type string to its receivers; the lists are created lazily by getReceiversByType, and
	 * entries go away only when stop clears the whole map.
	 */
	private Map<String, List<IMessageReceiver>> receiverMap = new HashMap<String, List<IMessageReceiver>>();

	private IMessageChannel channel = null;

	private MessageReceiveThread receiveThread = null;

	@Override
	public boolean isStarted() {
		return started;
	}

	public void start() throws Exception {
		// A second start is a no-op. Receivers are registered and persistence is initialized
		// before the channel and thread start, and started is set last, so sends are refused until
		// receiveThread exists for sendLocalMessage.
		if (started)
			return;
		registReceiverByPlugin();
		MessagePersistenceManager.getInstance().init();
		startChannel();
		receiveThread = new MessageReceiveThread(this);
		receiveThread.start();
		started = true;
	}

	public void stop() {
		// started is cleared first so later sends are refused before the thread and channel are
		// torn down; clearing receivers lets the next start re-read them from plugins.
		started = false;
		if (receiveThread != null) {
			receiveThread.stopMe();
			receiveThread = null;
		}
		closeChannel();
		receiverMap.clear();
	}

	private void registReceiverByPlugin() {
		// Each messageReceiver extension supplies a type and a service instance, which go through
		// registReceiver, so a repeated receiver for the same type is skipped.
		IExtension[] extensions = Plugin.getExtensions(
				"com.selnotix.kmss.sys.cluster", "*", "messageReceiver");
		for (IExtension extension : extensions) {
			String messageType = (String) Plugin
					.getParamValue(extension, "type");
			IMessageReceiver receiver = (IMessageReceiver) Plugin
					.getParamValue(extension, "service");
			this.registReceiver(messageType, receiver);
		}
	}

	public void startChannel() {
		// Any existing channel is closed first. If start fails, the channel is closed and left
		// null, so sendRemoteMessage skips the channel and only saves the message through
		// persistence.
		closeChannel();
		channel = new NettyChannel(this);
		try {
			channel.start();
		} catch (Exception e) {
			channel.close();
			channel = null;
			Logger.get().error("启动消息通道时发生错误！", e);
		}
	}

	public void closeChannel() {
		if (channel != null) {
			channel.close();
			channel = null;
		}
	}

	public IMessageChannel getChannel() {
		return channel;
	}

	@Override
	public void sendToAll(IMessage message) throws Exception {
		if (!checkStart())
			return;
		SysClusterParameter parameter = SysClusterParameter.getInstance();
		// A copy is made because sendToServers removes the local server from the list it is given.
		List<SysClusterServer> servers = new ArrayList<SysClusterServer>(
				parameter.getAllServers());
		this.sendToServers(message, servers);
	}

	@Override
	public void sendToOther(IMessage message) throws Exception {
		if (!checkStart())
			return;
		SysClusterParameter parameter = SysClusterParameter.getInstance();
		List<SysClusterServer> servers = new ArrayList<SysClusterServer>(
				parameter.getAllServers());
		// Drops the local server so that only remote delivery happens.
		servers.remove(parameter.getLocalServer());
		this.sendToServers(message, servers);
	}

	@Override
	public void sendToServer(IMessage message, String serverKey)
			throws Exception {
		// A null key sends nothing; otherwise the key is wrapped in a one-element list for the
		// list overload.
		if (serverKey == null)
			return;
		List<String> serverKeys = new ArrayList<String>();
		serverKeys.add(serverKey);
		this.sendToServer(message, serverKeys);
	}

	@Override
	public void sendToServer(IMessage message, List<String> serverKeys)
			throws Exception {
		if (ArrayUtil.isEmpty(serverKeys))
			return;
		SysClusterParameter parameter = SysClusterParameter.getInstance();
		// Keys resolve through getServerByKey, and sendToServers then removes the local server's
		// entry from that returned list.
		this.sendToServers(message, parameter.getServerByKey(serverKeys));
	}

	private void sendToServers(IMessage message, List<SysClusterServer> servers)
			throws Exception {
		// The check is repeated here because the sendToServer overloads reach this method without
		// calling checkStart.
		if (!checkStart())
			return;
		if (message == null) {
			throw new IllegalArgumentException("message can not be null.");
		}
		SysClusterServer local = SysClusterParameter.getInstance()
				.getLocalServer();
		// Local delivery skips serialization, and the same object is queued for the receive
		// thread. The local entry is then removed so it is not also sent remotely. Example:
		// targets A (local), B and C give A handled in-process, while B and C go through the
		// channel and persistence.
		if (servers.contains(local)) {
			sendLocalMessage(message);
			servers.remove(local);
		}
		if (!servers.isEmpty()) {
			sendRemoteMessage(message, servers);
		}
	}

	private boolean checkStart() {
		if (started)
			return true;
		Logger.get().warn("消息中心尚未启动！");
		return false;
	}

	protected void sendLocalMessage(IMessage message) {
		receiveThread.addMessage(message);
	}
	
	private void sendRemoteMessage(IMessage message,
			List<SysClusterServer> servers) throws Exception {
		String messageType = null;
		// The type string sent is the message's own type for typed messages and the class name
		// otherwise.
		if (message instanceof IMessageInType) {
			messageType = ((IMessageInType) message).getType();
		} else {
			messageType = message.getClass().getName();
		}
		byte[] messageBody = SerializeUtils.toByte(message);
		if (channel != null) {
			channel.sendMessage(messageType, messageBody, servers);
		}
		// Saves the targets still in the list after the channel call, even when there is no
		// channel, so delivery does not depend on the channel alone.
		if (!servers.isEmpty()) {
			MessagePersistenceManager.getInstance().doSaveMessage(
					messageType, messageBody, servers);
		}
	}

	/**
	 * synchronized so that two lookups of a new type create only one list; callers then use the
	 * returned list outside this lock.
	 */
	private synchronized List<IMessageReceiver> getReceiversByType(
			String messageType) {
		List<IMessageReceiver> receivers = receiverMap.get(messageType);
		if (receivers == null) {
			receivers = new ArrayList<IMessageReceiver>();
			receiverMap.put(messageType, receivers);
		}
		return receivers;
	}

	protected List<IMessageReceiver> getReceivers(IMessage message) {
		String messageType = null;
		if (message instanceof IMessageInType) {
			messageType = ((IMessageInType) message).getType();
		}
		// Falls back to the class name when the type is null or judged empty by StringUtil.isNull,
		// so such messages reach the receivers registered under their class name.
		if (StringUtil.isNull(messageType)) {
			messageType = message.getClass().getName();
		}
		return this.getReceiversByType(messageType);
	}

	@Override
	public void registReceiver(String messageType, IMessageReceiver receiver) {
		List<IMessageReceiver> receivers = this.getReceiversByType(messageType);
		// Registering the same receiver twice for a type keeps a single entry, compared by equals.
		if (!receivers.contains(receiver)) {
			receivers.add(receiver);
		}
	}

	@Override
	public void unregistReceiver(String messageType, IMessageReceiver receiver) {
		List<IMessageReceiver> receivers = this.getReceiversByType(messageType);
		// Unregistering under a type with no list still creates an empty list for that type.
		receivers.remove(receiver);
	}

	@Override
	public void unregistAllReceiver(String messageType) {
		List<IMessageReceiver> receivers = this.getReceiversByType(messageType);
		receivers.clear();
	}

}
