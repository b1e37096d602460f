/*
 * Mutable holder of netty client tuning values with defaults. Most setters pass the value through
 * checkValue, which clamps it into that field's public min/max pair and logs a warning when it has
 * to change it. The worker-thread, selector, connect-timeout, idle, semaphore, heartbeat and
 * not-active-interval setters store values unchecked. Several upper bounds are cpu_core * 2, so on
 * a 4-core host the executor sizes are capped at 8. Getters return the stored value without
 * further checks.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NettyClientConfig {

	/**
	 * Read once at class load, so every max derived from it is fixed for the JVM run; because
	 * availableProcessors is at least 1, each such max is at least 2.
	 */
	public static final int cpu_core = Runtime.getRuntime().availableProcessors();
	private static final Log logger = LogFactory.getLog(NettyClientConfig.class);

	/**
	 * These defaults have no bounds, and their setters store any value, including zero or
	 * negatives.
	 */
	private int clientWorkerThreads = 4;
	private int clientSelectorThreads = 1;
	private int clientOnewaySemaphoreValue = 256;
	private int clientAsyncSemaphoreValue = 128;

	// 连接超时时间 单位为毫秒
	private long connectTimeoutMillis = 3000;
	// 连接不存活时间 单位为毫秒
	private long channelNotActiveInterval = 20 * 1000;
	private int clientChannelMaxIdleTimeSeconds = 60;
	// 心跳包发送频率
	private int heartbeatInterval = 30 * 1000;
	// 锁的超时时间（毫秒）
	private long lockTimeoutMillis = 1000;
	// 最大锁的超时时间（毫秒）
	public final long maxLockTimeoutMillis = 2000;
	// 最小锁的超时时间（毫秒）
	public final long minLockTimeoutMillis = 100;
	// 异步调用过程最大超时时间（毫秒）
	public final long maxExpectTimeoutMillis = 60 * 1000;
	// 异步调用过程最小超时时间（毫秒）
	public final long minExpectTimeoutMillis = 1000;
	// 设置信号量的过程中，最长等待时间（毫秒）
	public final long semaphoreAsyncLockTimeoutMillis = 1000;

	// 请求最大阀值
	private int requestThresold = 2048;
	/**
	 * The bounds are public final instance fields, not static, so each config carries its own
	 * copy; setRequestThresold raises 100 to 512 and lowers 30000 to 20480.
	 */
	public final int minRequestThresold = 512;
	public final int maxRequestThresold = 20 * 1024;

	// 并发发送请求的线程数
	private int preExecutorSize = 1;
	public final int minPreExecutorSize = 1;
	/**
	 * On an 8-core host this max is 16, so setPreExecutorSize(20) stores 16.
	 */
	public final int maxPreExecutorSize = cpu_core * 2;

	// 并发发送弱一致性请求的线程数
	private int preExecutor4WeakSize = 1;
	public final int minPreExecutor4WeakSize = 1;
	public final int maxPreExecutor4WeakSize = cpu_core * 2;

	// 黑名单地址被忽略的时间（毫秒）
	private long blackAddressLifetime = 600 * 1000;
	/**
	 * The default lifetime already equals the minimum, so it can only be raised, up to 3600000.
	 */
	public final int minBlackAddressLifetime = 600 * 1000;
	public final int maxBlackAddressLifetime = 3600 * 1000;

	// 执行请求调用的线程数
	private int postExecutorThreadSize = 1;
	public final int minPostExecutorThreadSize = 1;
	public final int maxPostExecutorThreadSize = cpu_core * 2;

	/**
	 * The default equals the minimum of 10000; setPostQueueSize(5000) stores 10000 after a
	 * warning.
	 */
	private int postQueueSize = 10 * 1000;
	public final int minPostQueueSize = 10 * 1000;
	public final int maxPostQueueSize = 100 * 1000;

	// 实现超时检查的线程数
	private int timeoutExecutorSize = 1;
	public final int minTimeoutExecutorSize = 1;
	public final int maxTimeoutExecutorSize = cpu_core * 2;

	private int timeoutQueueSize = 10 * 1000;
	public final int minTimeoutQueueSize = 10 * 1000;
	public final int maxTimeoutQueueSize = 100 * 1000;

	/**
	 * The initial queue size is clamped to 128 through 2048, a much narrower range than the queue
	 * sizes above.
	 */
	private int timeoutInitQueueSize = 128;
	public final int minTimeoutInitQueueSize = 128;
	public final int maxTimeoutInitQueueSize = 2048;

	// 请求超时的监测线程被调起的频率（毫秒）
	private long timeoutMonitorInterval = 300 * 1000;
	/**
	 * The monitor interval defaults to its minimum of 300000, and values above 3600000 are capped.
	 */
	public final int minTimeoutMonitorInterval = 300 * 1000;
	public final int maxTimeoutMonitorInterval = 3600 * 1000;

	// 黑名单表的最大并发数
	private int blackTableSemaphoreValue = 5;
	/**
	 * setBlackTableSemaphoreValue(0) stores 1, and 12 stores 10.
	 */
	public final int minBlackTableSemaphoreValue = 1;
	public final int maxBlackTableSemaphoreValue = 10;

	// 多长时间对burry表和timeout表进行清理（毫秒）
	private long guardianInterval = 600 * 1000;
	/**
	 * The default of 600000 lies inside 300000 through 3600000, so it can be lowered as well as
	 * raised.
	 */
	public final int minGuardianInterval = 300 * 1000;
	public final int maxGuardianInterval = 3600 * 1000;

	public long getTimeoutMonitorInterval() {
		return timeoutMonitorInterval;
	}

	public void setTimeoutMonitorInterval(long timeoutMonitorInterval) {
		// The int bounds widen to long for checkValue, so this long field takes the clamped value
		// without a cast.
		this.timeoutMonitorInterval = checkValue(timeoutMonitorInterval, minTimeoutMonitorInterval, maxTimeoutMonitorInterval);
	}

	public long getGuardianInterval() {
		return guardianInterval;
	}

	public void setGuardianInterval(long guardianInterval) {
		this.guardianInterval = checkValue(guardianInterval, minGuardianInterval, maxGuardianInterval);
	}

	public long getBlackAddressLifetime() {
		return blackAddressLifetime;
	}

	public void setBlackAddressLifetime(long blackAddressLifetime) {
		this.blackAddressLifetime = checkValue(blackAddressLifetime, minBlackAddressLifetime, maxBlackAddressLifetime);
	}

	public int getPreExecutor4WeakSize() {
		return preExecutor4WeakSize;
	}

	public void setPreExecutor4WeakSize(int preExecutor4WeakSize) {
		// The cast back to int cannot lose data, because the clamped result lies between two int
		// bounds.
		this.preExecutor4WeakSize = (int) checkValue(preExecutor4WeakSize, minPreExecutor4WeakSize, maxPreExecutor4WeakSize);
	}

	public int getBlackTableSemaphoreValue() {
		return blackTableSemaphoreValue;
	}

	public void setBlackTableSemaphoreValue(int blackTableSemaphoreValue) {
		this.blackTableSemaphoreValue = (int) checkValue(blackTableSemaphoreValue, minBlackTableSemaphoreValue, maxBlackTableSemaphoreValue);
	}

	public int getTimeoutInitQueueSize() {
		return timeoutInitQueueSize;
	}

	public void setTimeoutInitQueueSize(int timeoutInitQueueSize) {
		this.timeoutInitQueueSize = (int) checkValue(timeoutInitQueueSize, minTimeoutInitQueueSize, maxTimeoutInitQueueSize);
	}

	public int getPostQueueSize() {
		return postQueueSize;
	}

	public void setPostQueueSize(int postQueueSize) {
		this.postQueueSize = (int) checkValue(postQueueSize, minPostQueueSize, maxPostQueueSize);
	}

	public int getRequestThresold() {
		return requestThresold;
	}

	public void setRequestThresold(int requestThresold) {
		this.requestThresold = (int) checkValue(requestThresold, minRequestThresold, maxRequestThresold);
	}

	public int getTimeoutQueueSize() {
		return timeoutQueueSize;
	}

	public void setTimeoutQueueSize(int timeoutQueueSize) {
		this.timeoutQueueSize = (int) checkValue(timeoutQueueSize, minTimeoutQueueSize, maxTimeoutQueueSize);
	}

	public int getPreExecutorSize() {
		return preExecutorSize;
	}

	public void setPreExecutorSize(int preExecutorSize) {
		this.preExecutorSize = (int) checkValue(preExecutorSize, minPreExecutorSize, maxPreExecutorSize);
	}

	public int getPostExecutorThreadSize() {
		return postExecutorThreadSize;
	}

	public void setPostExecutorThreadSize(int postExecutorThreadSize) {
		this.postExecutorThreadSize = (int) checkValue(postExecutorThreadSize, minPostExecutorThreadSize, maxPostExecutorThreadSize);
	}

	public int getTimeoutExecutorSize() {
		return timeoutExecutorSize;
	}

	public void setTimeoutExecutorSize(int timeoutExecutorSize) {
		this.timeoutExecutorSize = (int) checkValue(timeoutExecutorSize, minTimeoutExecutorSize, maxTimeoutExecutorSize);
	}

	public long getLockTimeoutMillis() {
		return lockTimeoutMillis;
	}

	public void setLockTimeoutMillis(long lockTimeoutMillis) {
		// Example: 50 becomes 100 and 5000 becomes 2000, each with a warning, while 1000 is kept
		// as is.
		this.lockTimeoutMillis = checkValue(lockTimeoutMillis, minLockTimeoutMillis, maxLockTimeoutMillis);
	}

	public int getClientWorkerThreads() {
		return clientWorkerThreads;
	}

	public void setClientWorkerThreads(int clientWorkerThreads) {
		// Stored without clamping, unlike the bounded setters.
		this.clientWorkerThreads = clientWorkerThreads;
	}

	public int getClientSelectorThreads() {
		return clientSelectorThreads;
	}

	public void setClientSelectorThreads(int clientSelectorThreads) {
		this.clientSelectorThreads = clientSelectorThreads;
	}

	public long getConnectTimeoutMillis() {
		return connectTimeoutMillis;
	}

	public void setConnectTimeoutMillis(long connectTimeoutMillis) {
		this.connectTimeoutMillis = connectTimeoutMillis;
	}

	long getChannelNotActiveInterval() {
		return channelNotActiveInterval;
	}

	void setChannelNotActiveInterval(long channelNotActiveInterval) {
		this.channelNotActiveInterval = channelNotActiveInterval;
	}

	public int getClientChannelMaxIdleTimeSeconds() {
		return clientChannelMaxIdleTimeSeconds;
	}

	public void setClientChannelMaxIdleTimeSeconds(int clientChannelMaxIdleTimeSeconds) {
		this.clientChannelMaxIdleTimeSeconds = clientChannelMaxIdleTimeSeconds;
	}

	int getClientOnewaySemaphoreValue() {
		return clientOnewaySemaphoreValue;
	}

	void setClientOnewaySemaphoreValue(int clientOnewaySemaphoreValue) {
		this.clientOnewaySemaphoreValue = clientOnewaySemaphoreValue;
	}

	public int getClientAsyncSemaphoreValue() {
		return clientAsyncSemaphoreValue;
	}

	public void setClientAsyncSemaphoreValue(int clientAsyncSemaphoreValue) {
		this.clientAsyncSemaphoreValue = clientAsyncSemaphoreValue;
	}

	int getHeartbeatInterval() {
		return heartbeatInterval;
	}

	void setHeartbeatInterval(int heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}

	/**
	 * Max is tested before min; a value equal to either bound passes unchanged and logs nothing,
	 * and warnings are written only when warn level is enabled.
	 */
	private long checkValue(long v, long min, long max) {
		if (max < v) {
			if (logger.isWarnEnabled()) {
				logger.warn("value " + v + " is across maximum " + max + ", use maximum instead.");
			}
			v = max;
		}
		else if (min > v) {
			if (logger.isWarnEnabled()) {
				logger.warn("value " + v + " is across minimal " + min + ", use minimal instead.");
			}
			v = min;
		}
		return v;
	}
}
