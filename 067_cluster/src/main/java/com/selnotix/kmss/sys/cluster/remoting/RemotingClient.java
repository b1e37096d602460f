package com.selnotix.kmss.sys.cluster.remoting;

import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingConnectException;
import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingException;
import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingSendRequestException;
import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingTimeoutException;
import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;

/**
 * Client side of the remoting layer. The sync send waits up to timeoutMillis for the reply and
 * reports connect, send and timeout failures as separate exceptions. The async send delivers its
 * outcome to the callback; BLANK_CALLBACK discards it.
 */
public interface RemotingClient extends Remoting {

	/**
	 * 使用connection的方式向远程服务器发送信息
	 * 
	 * @param addr
	 * @param request
	 * @param timeoutMillis
	 * @return
	 * @throws InterruptedException
	 * @throws RemotingConnectException
	 * @throws RemotingSendRequestException
	 * @throws RemotingTimeoutException
	 */
	public Command sendMessageOnSync(final String addr, final Command request, final long timeoutMillis)
			throws InterruptedException, RemotingConnectException, RemotingSendRequestException,
			RemotingTimeoutException;

	/**
	 * 使用connection的方式向远程服务器异步发送信息
	 * 
	 * @param addr
	 * @param request
	 * @param timeoutMillis
	 * @param invokeCallback
	 * @throws InterruptedException
	 * @throws RemotingException
	 */
	public void sendMessageOnAsync(final String addr, final Command request, final long timeoutMillis,
			final InvokeCallback invokeCallback) throws InterruptedException, RemotingException;
}
