package com.selnotix.kmss.sys.recycle.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The thread pool of a recycle-bin cleanup run: started before the delete tasks are submitted and
 * shut down after, letting the queued tasks finish.
 */
public class ThreadClearRecyclePoolUtil {

	private static final ThreadClearRecyclePoolUtil instance = new ThreadClearRecyclePoolUtil();

	private int THREAD_POOL_SIZE = 10;

	private ExecutorService executor;

	private ThreadClearRecyclePoolUtil() {
	}

	public static ThreadClearRecyclePoolUtil getInstance() {
		return instance;
	}

	public void setTHREAD_POOL_SIZE(int threadPoolSize) {
		this.THREAD_POOL_SIZE = threadPoolSize;
	}

	public synchronized void start() {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
		}
	}

	public synchronized Future<?> submit(Runnable task) {
		start();
		return executor.submit(task);
	}

	public synchronized void shutdown() {
		if (executor != null) {
			executor.shutdown();
		}
	}
}
