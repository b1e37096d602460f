/*
 * Provides cluster messaging over Netty. start binds a remoting server that accepts messages from
 * other nodes, starts a remoting client for outgoing messages, and records the bound port on the
 * local server under "cluster". Each incoming request is checked against the local server key in
 * its remark, deserialized into an IMessage and passed to the message center, and the reply
 * carries a one-byte status. Outgoing messages go asynchronously to each target server: servers
 * whose send cannot start stay in the caller's list, and failures reported later to the callback
 * go to MessagePersistenceManager.
 */
package com.selnotix.kmss.sys.cluster.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.cluster.remoting.InvokeCallback;
import com.selnotix.kmss.sys.cluster.remoting.ReadonlyResponse;
import com.selnotix.kmss.sys.cluster.remoting.RemotingClient;
import com.selnotix.kmss.sys.cluster.remoting.RemotingServer;
import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingException;
import com.selnotix.kmss.sys.cluster.remoting.netty.NettyClientConfig;
import com.selnotix.kmss.sys.cluster.remoting.netty.NettyRemotingClient;
import com.selnotix.kmss.sys.cluster.remoting.netty.NettyRemotingServer;
import com.selnotix.kmss.sys.cluster.remoting.netty.NettyServerConfig;
import com.selnotix.kmss.sys.cluster.remoting.netty.RequestProcessor;
import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;
import com.selnotix.kmss.sys.cluster.util.Logger;
import com.selnotix.kmss.sys.cluster.util.NetUtil;
import com.selnotix.kmss.sys.cache.redis.SerializeUtils;
import com.selnotix.kmss.sys.cluster.util.SysClusterConstants;

import io.netty.channel.ChannelHandlerContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于Netty实现的消息频道。
 */
public class NettyChannel implements IMessageChannel, SysClusterConstants {

	/**
	 * 消息频道管理器。
	 */
	private MessageCenterImp center;

	/**
	 * The center is used by the request processor to deliver each accepted incoming message
	 * locally.
	 */
	public NettyChannel(MessageCenterImp center) {
		this.center = center;
	}

	@Override
	public void start() throws Exception {
		// The server starts first so its port is known, and the port is recorded only after the
		// client has also started. If any step throws, close undoes whatever did start and the
		// exception is rethrown.
		try {
			int port = startServer();
			startClient();
			SysClusterParameter.getInstance().getLocalServer().addPort("cluster", port);
		} catch (Exception ex) {
			close();
			throw ex;
		}
	}

	@Override
	public void close() {
		// closeServer and closeClient skip null fields and null them after shutdown, so close can
		// run after a partial start or more than once.
		closeServer();
		closeClient();
	}

	// **************************************************
	// Server端管理功能
	// **************************************************

	/**
	 * Channel编号。
	 */
	private static final int CHANNEL_CODE = 1000;

	/**
	 * 请求处理器。
	 */
	private RequestProcessor processor = new RequestProcessor() {

		// The reply body is one status byte. It is 0 when the message was deserialized and passed
		// to the center, and 1 when the remark does not match the local key, which includes a null
		// remark. It is 2 when deserialization, the IMessage cast or local delivery throws.
		@Override
		public Command processRequest(ChannelHandlerContext ctx, Command request) throws RemotingException {
			// 校验服务器标识，防止误发
			String localKey = SysClusterParameter.getInstance().getLocalServer().getFdKey();
			String targetKey = request.getRemark();
			byte[] body = new byte[1];
			if (localKey.equals(targetKey)) {
				try {
					IMessage message = (IMessage) SerializeUtils.toObject(request.getBody());
					center.sendLocalMessage(message);
					body[0] = 0;
					if (Logger.get().isDebugEnabled()) {
						Logger.get().debug(new StringBuilder("成功接收群集消息：").append(targetKey).toString());
					}
				} catch (Exception ex) {
					// 无法处理消息内容时返回状态2
					body[0] = 2;
					Logger.get().error("无法识别的群集消息内容！", ex);
				}
			} else {
				Logger.get().error(new StringBuilder("群集消息地址发送错误，目标：")
						.append(targetKey).append("，实际：").append(localKey).toString());
				body[0] = 1;
			}
			// 返回处理状态，回带请求所给的标识，不把本机标识交给发错地址的一方
			Command response = Command.createResponseCommand(CHANNEL_CODE, targetKey);
			response.setBody(body);
			return response;
		}
	};

	/**
	 * Netty远程服务管理器。
	 */
	private RemotingServer server;

	/**
	 * 启动远程服务器。
	 * 
	 * @return 服务器端口号
	 */
	private int startServer() throws Exception {
		// 尝试绑定端口，端口被占用时尝试下一个，最多尝试5次
		int port = START_PORT - 1;
		// Makes up to five attempts. Each passes one above the previous port to NetUtil.seekPort
		// and starts a server on the port it returns. Only a RemotingException leads to the next
		// attempt; any other exception leaves at once. A failed instance stays in the server
		// field, and the close in start then shuts it down.
		int i = 0;
		while(i < 5) {
			port = NetUtil.seekPort(port + 1);
			try {
				NettyServerConfig config = new NettyServerConfig();
				config.setListenPort(port);
				server = new NettyRemotingServer("sys_cluster", config);
				server.registerProcessor(CHANNEL_CODE, processor);
				server.start();
				// 成功启动即返回，循环尾部的代码仅在异常时执行
				return port;
			} catch(RemotingException ex) {
				// 递增尝试下一个端口
				Logger.get().warn(new StringBuilder("端口").append(port).append("可能被占用，尝试绑定下一个端口，异常信息：").append(ex).toString());
			}
			i++;
		}
		// 绑定错误
		throw new Exception("无法绑定端口，Netty启动失败！");
	}

	/**
	 * 断开远程服务器。
	 */
	private void closeServer() {
		if (server != null) {
			try {
				server.shutdown();
			} catch (RemotingException ex) {
				Logger.get().warn("服务端关闭失败！", ex);
			}
			server = null;
		}
	}

	// **************************************************
	// Client端管理功能
	// **************************************************

	/**
	 * Netty远程客户端管理器。
	 */
	private RemotingClient client;

	/**
	 * 启动远程客户端。
	 */
	private void startClient() throws Exception {
		// These pool sizes are passed to NettyClientConfig as given. The client is stored before
		// start, so close can shut it down if start throws.
		NettyClientConfig config = new NettyClientConfig();
		config.setPreExecutorSize(4);
		config.setPreExecutor4WeakSize(2);
		config.setTimeoutExecutorSize(2);
		config.setPostExecutorThreadSize(4);
		client = new NettyRemotingClient("sys_cluster", config);
		client.start();
	}

	/**
	 * 断开远程客户端。
	 */
	private void closeClient() {
		if (client != null) {
			try {
				client.shutdown();
			} catch (RemotingException ex) {
				Logger.get().warn("客户端关闭失败！", ex);
			}
			client = null;
		}
	}

	@Override
	public void sendMessage(final String messageType, final byte[] messageBody, List<SysClusterServer> servers) throws Exception {
		// With no client, every server stays in the list. The loop walks backward so that
		// remove(i) never shifts an index not yet visited, and the list must be mutable. Example:
		// for [A, B, C] where B has no cluster port, A and C are removed and the caller gets [B]
		// back.
		if (client != null) {
			// 远程调用失败的服务返回前端，注意反向移除
			for (int i = (servers.size() - 1); i >= 0; i--) {
				SysClusterServer server = servers.get(i);
				if (sendMessage(messageType, messageBody, server)) {
					servers.remove(i);
				}
			}
		}
	}

	/**
	 * 发送消息至目标。
	 * 
	 * @param messageType
	 *            消息类型
	 * @param messageBody
	 *            消息内容
	 * @param server
	 *            服务器
	 * @return 发送失败时false，需要转发；成功时true；
	 */
	private boolean sendMessage(final String messageType, final byte[] messageBody, final SysClusterServer server) {
		// 提取目标服务器地址
		String address = getAddress(server);
		// A server without an address or a "cluster" port cannot be reached and is reported as
		// failed.
		if (address == null) {
			return false;
		}
		// 组织请求
		Command request = Command.createRequestCommand(CHANNEL_CODE, null);
		// The remark carries the target's server key, which the receiving processor compares with
		// its own key.
		request.setRemark(server.getFdKey());
		request.setBody(messageBody);
		// 发送消息
		try {
			// True here only means the request was handed to the client. A failure reported later
			// to the callback, within the 3000 ms timeout, is persisted for this one server
			// instead of being returned to the caller.
			client.sendMessageOnAsync(address, request, 3000L, new InvokeCallback() {
				
				@Override
				public void operationComplete(ReadonlyResponse resp) {
					if ((!resp.isSendRequestOK()) || (resp.getCause() != null)) {
						if (Logger.get().isDebugEnabled()) {
							Logger.get().debug(new StringBuilder("群集消息发送失败（回调）：").append(messageType).toString());
						}
						// 回调中发送失败，尝试持久化，否则将丢失
						try {
							List<SysClusterServer> servers = new ArrayList<SysClusterServer>();
							servers.add(server);
							MessagePersistenceManager.getInstance().doSaveMessage(messageType, messageBody, servers);
						} catch(Exception ex) {
							Logger.get().error("群集消息持久化失败", ex);
						}
					}
				}
			});
			return true;
		} catch (Exception ex) {
			Logger.get().warn(new StringBuilder("群集消息发送失败（过载）：").append(messageType).toString(), ex);
			return false;
		}
	}

	/**
	 * 组织远程服务器地址。
	 * 
	 * @param server
	 *            服务器配置
	 * @return 服务器地址
	 */
	private String getAddress(SysClusterServer server) {
		String address = server.getFdAddress();
		Integer port = server.getPort("cluster");
		if ((address != null) && (port != null)) {
			// Builds "host:port"; for example, address hostA with cluster port 9000 gives
			// "hostA:9000".
			return new StringBuilder(address).append(":").append(port).toString();
		} else {
			return null;
		}
	}
}
