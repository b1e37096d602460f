/*
 * Declares the client side of the remoting layer. A client is started, registers processors by
 * request code and is shut down. It sends a request to an address either synchronously, getting
 * back the response Message within a timeout, or one way with no response.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.RemotingConnectException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.RemotingSendRequestException;
import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingTimeoutException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.RemotingTooMuchRequestException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.Message;

public interface RemotingClient {
	
	public void start();
	
	public void registerProcessor(int requestCode, RequestProcessor processor);
	
	public Message sendMessageOnSync(final String addr, final Message request, final long timeoutMillis)
			throws InterruptedException, 
					RemotingConnectException,
					RemotingSendRequestException, 
					RemotingTimeoutException;
	
	/**
	 * Unlike the synchronous call, it can also report RemotingTooMuchRequestException.
	 */
	public void sendMessageOnOneway(final String addr, final Message request, final long timeoutMillis)
			throws InterruptedException, 
					RemotingConnectException,
					RemotingTooMuchRequestException,
					RemotingTimeoutException,
					RemotingSendRequestException;
	
	public void shutdown();
}
