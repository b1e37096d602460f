/*
 * Holds a copy of a Netty channel's state flags and addresses, read once in the package-private
 * constructor. The values never change afterwards, so a later close of the channel is not
 * reflected.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

import io.netty.channel.Channel;

import java.net.SocketAddress;

public class ReadonlyNettyChannel
{

	private final boolean active;

	private final boolean open;

	private final boolean registered;

	private final boolean writable;

	private final SocketAddress	localAddress;
	private final SocketAddress	remoteAddress;
	
	/**
	 * The values are read from c one after another, not atomically, so the flags may describe
	 * slightly different moments.
	 */
	ReadonlyNettyChannel(Channel c)
	{
		active = c.isActive();
		open = c.isOpen();
		registered = c.isRegistered();
		writable = c.isWritable();
		localAddress=c.localAddress();
		remoteAddress=c.remoteAddress();
	}

	/**
	 * @return the active
	 */
	public boolean isActive()
	{
		return active;
	}

	/**
	 * @return the open
	 */
	public boolean isOpen()
	{
		return open;
	}

	/**
	 * @return the registered
	 */
	public boolean isRegistered()
	{
		return registered;
	}

	/**
	 * @return the writable
	 */
	public boolean isWritable()
	{
		return writable;
	}

	/**
	 * @return the localAddress
	 */
	public SocketAddress getLocalAddress()
	{
		return localAddress;
	}

	/**
	 * @return the remoteAddress
	 */
	public SocketAddress getRemoteAddress()
	{
		return remoteAddress;
	}

	
}
