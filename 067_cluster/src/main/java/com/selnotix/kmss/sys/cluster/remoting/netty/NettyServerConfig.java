/*
 * Mutable settings bean for a remoting server: NettyRemotingServer reads the listen port, selector
 * and worker thread counts and the processor pool size once in start(). It reads the idle seconds
 * each time a new channel is set up, so a later change to that value reaches only new connections.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

/**
 * Server settings: the address and port to listen on, the thread counts and the idle time after
 * which a channel is closed.
 */
public class NettyServerConfig {

	/**
	 * Empty means the jgroups.bind_addr address, else all interfaces.
	 */
	private String ip;

	private int listenPort = 8888;

	private int serverWorkerThreads = 8;

	private int serverSelectorThreads = 3;

	/**
	 * Fixed size of the request-processing pool: twice the processor count, but at least 4. With 2
	 * processors this is 4; with 8 it is 16.
	 */
	private int processorExecutorCoreSize = Math.max(4,
			Runtime.getRuntime().availableProcessors() * 2);

	private int serverChannelMaxIdleTimeSeconds = 120;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getListenPort() {
		return listenPort;
	}

	public void setListenPort(int listenPort) {
		this.listenPort = listenPort;
	}

	public int getServerWorkerThreads() {
		return serverWorkerThreads;
	}

	public void setServerWorkerThreads(int serverWorkerThreads) {
		this.serverWorkerThreads = serverWorkerThreads;
	}

	public int getServerSelectorThreads() {
		return serverSelectorThreads;
	}

	public void setServerSelectorThreads(int serverSelectorThreads) {
		this.serverSelectorThreads = serverSelectorThreads;
	}

	public int getProcessorExecutorCoreSize() {
		return processorExecutorCoreSize;
	}

	public void setProcessorExecutorCoreSize(int processorExecutorCoreSize) {
		this.processorExecutorCoreSize = processorExecutorCoreSize;
	}

	public int getServerChannelMaxIdleTimeSeconds() {
		return serverChannelMaxIdleTimeSeconds;
	}

	public void setServerChannelMaxIdleTimeSeconds(int serverChannelMaxIdleTimeSeconds) {
		this.serverChannelMaxIdleTimeSeconds = serverChannelMaxIdleTimeSeconds;
	}
}
