/*
 * Holds one process-wide executor for notification queue send tasks, with threads from a factory
 * named ekp_notify_queue_thread. start builds it, a cached pool for Integer.MAX_VALUE or otherwise
 * a fixed pool of poolSize threads, and does nothing while a pool exists that has not terminated;
 * shutdown drains it and clears the field. submit and isStarted read the volatile field once into
 * a local, so they test and use the same pool.
 */
package com.selnotix.kmss.sys.notify.queue.service.spring;

import com.selnotix.kmss.util.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 消息队列线程池管理者，用于调度消息队列线程池
 * 
 */

public class NotifyQueueThreadPoolManager {
	private final String THREAD_NAME = "ekp_notify_queue_thread";

	private final Log logger = LogFactory.getLog(getClass());

	private static final NotifyQueueThreadPoolManager INSTANCE = new NotifyQueueThreadPoolManager();

	private volatile ExecutorService executorService;

	public ThreadPoolExecutor getThreadPoolExecutor() {
		return (ThreadPoolExecutor) this.executorService;
	}

	private NotifyQueueThreadPoolManager() {
	}

	public static NotifyQueueThreadPoolManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 启动消息队列发送线程
	 * 
	 * @param poolSize
	 */
	public synchronized void start(final int poolSize) {
		// isTerminated rather than isShutdown, so a pool still finishing its tasks prevents a
		// second pool from being created.
		if (this.executorService != null
				&& !this.executorService.isTerminated()) {
			if (logger.isDebugEnabled()) {
				logger.debug("消息队列线程池已经启动");
			}
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder().append("消息队列线程池大小：")
				.append(poolSize).toString());
		}
		NamedThreadFactory factory = new NamedThreadFactory(THREAD_NAME);
		switch (poolSize) {
			case Integer.MAX_VALUE:
				executorService = Executors.newCachedThreadPool((ThreadFactory) factory);
				break;
			default:
				// newFixedThreadPool throws IllegalArgumentException when poolSize is zero or
				// negative.
				executorService = Executors.newFixedThreadPool(poolSize, (ThreadFactory) factory);
		}
	}

	/**
	 * 关闭消息队列发送线程池
	 */
	public synchronized void shutdown() {
		if (this.executorService == null) {
			return;
		}
		shutdownAndAwaitTermination(executorService);
		this.executorService = null;
	}

	private void shutdownAndAwaitTermination(ExecutorService executorService) {
		executorService.shutdown(); 
		try {
			// Waits up to 60 seconds for tasks to finish, then interrupts them and waits another
			// 60, so shutdown can block for up to two minutes; if the waiting thread is
			// interrupted, its interrupt flag is set again.
			if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
				executorService.shutdownNow();
				// Wait a while for tasks to respond to being cancelled
				if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
					System.err.println("Pool did not terminate");
				}
			}
		} catch (InterruptedException ie) {
			executorService.shutdownNow();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 提交消息队列的待发送任务到线程池
	 * 
	 * @param task
	 * @return
	 */
	public Future<?> submit(Runnable task) {
		ExecutorService service = this.executorService;
		if (service != null && !service.isShutdown()) {
			return service.submit(task);
		}
		// When no pool is running the task is not run or queued, and callers get null instead of a
		// Future.
		return null;
	}

	public boolean isStarted() {
		ExecutorService service = this.executorService;
		if (service != null
				&& !service.isShutdown()) {
			return true;
		} else {
			return false;
		}
	}
}
