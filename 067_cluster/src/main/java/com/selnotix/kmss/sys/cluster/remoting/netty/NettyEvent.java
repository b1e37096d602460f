/*
 * Holds one channel event (a type, the remote address text and the Netty channel it concerns),
 * fixed at construction with no setters, so a queued event is read later exactly as created;
 * toString renders all three for logs.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

import io.netty.channel.Channel;

/**
 * A channel event (connect, close, idle, exception) queued for the ChannelEventListener.
 */
public class NettyEvent {

	private final NettyEventType type;

	private final String remoteAddr;

	private final Channel channel;

	public NettyEvent(NettyEventType type, String remoteAddr, Channel channel) {
		this.type = type;
		this.remoteAddr = remoteAddr;
		this.channel = channel;
	}

	public NettyEventType getType() {
		return type;
	}

	public String getRemoteAddr() {
		return remoteAddr;
	}

	public Channel getChannel() {
		return channel;
	}

	@Override
	public String toString() {
		return new StringBuilder("NettyEvent [type=").append(type).append(", remoteAddr=")
				.append(remoteAddr).append(", channel=").append(channel).append("]").toString();
	}
}
