package com.selnotix.kmss.sys.cluster.remoting;

import com.selnotix.kmss.sys.cluster.remoting.netty.ReadonlyNettyChannel;

/**
 * Callbacks for channel lifecycle events. AbstractRemotingCaller creates its event executor only
 * when a listener is given, so with no listener these events are never dispatched.
 */
public interface ChannelEventListener {

	/**
	 * 在创建netty channel后调用
	 * 
	 * @param remoteAddr
	 * @param channel
	 */
	public void onChannelConnect(String remoteAddr, ReadonlyNettyChannel channel);

	/**
	 * 在关闭netty channel后调用
	 * 
	 * @param remoteAddr
	 * @param channel
	 */
	public void onChannelClose(String remoteAddr, ReadonlyNettyChannel channel);

	/**
	 * 在netty channel出现异常时调用，需要关闭异常连接时调用
	 * 
	 * @param remoteAddr
	 * @param channel
	 */
	public void onChannelException(String remoteAddr, ReadonlyNettyChannel channel);

	/**
	 * 在netty channel长时间无数据交互时调用
	 * 
	 * @param remoteAddr
	 * @param channel
	 */
	public void onChannelIdle(String remoteAddr, ReadonlyNettyChannel channel);
}
