package com.selnotix.kmss.framework.remoting;

import io.netty.channel.Channel;

/**
 * Told of the connections of a remoting server: connect, close, exception and idle.
 */
public interface ChannelEventListener {

	public void onChannelConnect(String remoteAddress, Channel channel);

	public void onChannelClose(String remoteAddress, Channel channel);

	public void onChannelException(String remoteAddress, Channel channel);

	public void onChannelIdle(String remoteAddress, Channel channel);
}
