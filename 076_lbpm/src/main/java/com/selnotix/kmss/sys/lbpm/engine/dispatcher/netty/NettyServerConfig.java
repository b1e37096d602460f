package com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty;

/**
 * Server settings: the port to listen on, the thread counts, the one-way permits and the idle
 * time (seconds) after which a channel is closed. A callback thread count of 0 lets the server
 * choose.
 */
public class NettyServerConfig {

	private int listenPort = 8888;

	private int serverWorkerThreads = 8;

	private int serverCallbackExecutorThreads = 0;

	private int serverSelectorThreads = 3;

	private int serverOnewaySemaphoreValue = 256;

	private int serverChannelMaxIdleTimeSeconds = 120;

	public int getListenPort() {
		return listenPort;
	}

	public void setListenPort(int listenPort) {
		this.listenPort = listenPort;
	}

	public int getServerWorkerThreads() {
		return serverWorkerThreads;
	}

	public int getServerCallbackExecutorThreads() {
		return serverCallbackExecutorThreads;
	}

	public int getServerSelectorThreads() {
		return serverSelectorThreads;
	}

	public int getServerOnewaySemaphoreValue() {
		return serverOnewaySemaphoreValue;
	}

	public int getServerChannelMaxIdleTimeSeconds() {
		return serverChannelMaxIdleTimeSeconds;
	}
}
