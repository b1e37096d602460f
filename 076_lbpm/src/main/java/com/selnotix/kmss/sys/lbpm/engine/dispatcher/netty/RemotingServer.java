/*
 * Lifecycle and per-code processor registration for a server receiving Message requests.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty;

public interface RemotingServer {

	public void start() throws InterruptedException;
	
	public void registerProcessor(int requestCode, RequestProcessor processor);
	
	public void shutdown();
	
}
