package com.selnotix.kmss.framework.remoting;

import com.selnotix.kmss.sys.cluster.remoting.netty.RequestProcessor;

/**
 * A server that answers the requests of its clients with the processor registered for each
 * request code.
 */
public interface RemotingServer {

	public void registerProcessor(int requestCode, RequestProcessor processor);

	public void start() throws InterruptedException;

	public void shutdown();
}
