package com.selnotix.kmss.sys.cluster.remoting.util;

import com.selnotix.kmss.sys.cluster.util.NetUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Small helpers of the cluster remoting layer: addresses and channel closing.
 */
public abstract class RemotingHelper {

	private static final Log logger = LogFactory.getLog(RemotingHelper.class);

	/**
	 * The remote address of the channel as "host:port" (without the leading "/"), "" when unknown.
	 */
	public static String parseChannelRemoteAddr(final Channel channel) {
		if (channel == null) {
			return "";
		}
		SocketAddress remote = channel.remoteAddress();
		String addr = remote != null ? remote.toString() : "";
		int index = addr.lastIndexOf("/");
		return index >= 0 ? addr.substring(index + 1) : addr;
	}

	/**
	 * "host:port" as a socket address.
	 */
	public static SocketAddress string2SocketAddress(final String addr) {
		int index = addr.lastIndexOf(':');
		String host = addr.substring(0, index);
		String port = addr.substring(index + 1);
		return new InetSocketAddress(host, Integer.parseInt(port));
	}

	/**
	 * The exception's text with the first line of its stack.
	 */
	public static String exceptionSimpleDesc(final Throwable e) {
		StringBuilder sb = new StringBuilder();
		if (e != null) {
			sb.append(e.toString());
			StackTraceElement[] stackTrace = e.getStackTrace();
			if (stackTrace != null && stackTrace.length > 0) {
				sb.append(", ").append(stackTrace[0].toString());
			}
		}
		return sb.toString();
	}

	/**
	 * Closes the channel and logs the result.
	 */
	public static void closeChannel(Channel channel) {
		final String addrRemote = parseChannelRemoteAddr(channel);
		channel.close().addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future) throws Exception {
				if (logger.isInfoEnabled()) {
					logger.info("closeChannel: close the connection to remote address["
							+ addrRemote + "] result: " + future.isSuccess());
				}
			}
		});
	}

	/**
	 * The address the server binds to: the jgroups.bind_addr system property (null when unset).
	 */
	public static String getBindAddress() {
		return System.getProperty("jgroups.bind_addr");
	}

	/**
	 * This machine's address (jgroups.bind_addr, else the local host's).
	 */
	public static String getLocalAddress() throws UnknownHostException {
		return NetUtil.getLocalAddress();
	}
}
