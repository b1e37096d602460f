package com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty;

/**
 * Client settings: thread counts, one-way permits, connect timeout (ms), idle time (seconds)
 * after which a channel is closed, and the heartbeat interval (ms).
 */
public class NettyClientConfig {

	private int clientWorkerThreads = 4;

	private int clientCallbackExecutorThreads = Runtime.getRuntime().availableProcessors();

	private int clientSelectorThreads = 1;

	private int clientOnewaySemaphoreValue = 256;

	private long connectTimeoutMillis = 3000;

	private int clientChannelMaxIdleTimeSeconds = 120;

	private int heartbeatInterval = 30 * 1000;

	public int getClientWorkerThreads() {
		return clientWorkerThreads;
	}

	public int getClientCallbackExecutorThreads() {
		return clientCallbackExecutorThreads;
	}

	public int getClientSelectorThreads() {
		return clientSelectorThreads;
	}

	public int getClientOnewaySemaphoreValue() {
		return clientOnewaySemaphoreValue;
	}

	public long getConnectTimeoutMillis() {
		return connectTimeoutMillis;
	}

	public int getClientChannelMaxIdleTimeSeconds() {
		return clientChannelMaxIdleTimeSeconds;
	}

	public int getHeartbeatInterval() {
		return heartbeatInterval;
	}
}
