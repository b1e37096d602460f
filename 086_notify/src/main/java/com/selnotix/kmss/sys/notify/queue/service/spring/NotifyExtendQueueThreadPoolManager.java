/*
 * Process-wide singleton that owns the executor for extend queue tasks. start builds either a
 * cached or a fixed pool depending on the size. shutdown drains the pool and drops it. submit and
 * isStarted read the volatile reference without locking, while start and shutdown are
 * synchronized. The initial pool size comes from SysNotifyConfig, with a default, bounds and a
 * fallback when the value fails to parse.
 */
package com.selnotix.kmss.sys.notify.queue.service.spring;

import com.selnotix.kmss.sys.notify.model.SysNotifyConfig;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotifyExtendQueueThreadPoolManager {

	private final String THREAD_NAME = "ekp_notify_extend_queue_thread";

	private final Log logger = LogFactory.getLog(getClass());

	private static final NotifyExtendQueueThreadPoolManager INSTANCE = new NotifyExtendQueueThreadPoolManager();

	private volatile ExecutorService executorService;

	/**
	 * The cast holds for both pools start creates, because the Executors factories used there
	 * return ThreadPoolExecutor. Before start or after shutdown this returns null.
	 */
	public ThreadPoolExecutor getThreadPoolExecutor() {
		return (ThreadPoolExecutor) executorService;
	}

	/**
	 * 单例，禁止外部实例化
	 */
	private NotifyExtendQueueThreadPoolManager() {
	}

	/**
	 * 获取本类的单例
	 *
	 * @return NotifyExtendQueueThreadPoolManager
	 */
	public static NotifyExtendQueueThreadPoolManager getInstance() {
		return NotifyExtendQueueThreadPoolManager.INSTANCE;
	}

	/**
	 * 启动异步处理线程
	 */
	public synchronized void start(int poolSize) {

		//对已经启动的异步处理线程进行判断，不允许重复启动
		if (executorService != null && !executorService.isTerminated()) {
			if (logger.isDebugEnabled()) {// 调试信息
				logger.debug("消息扩展队列线程池已经启动");
			}
			// Also reached when the pool is shut down but still finishing tasks, because only
			// isTerminated is checked.
			return;
		}
		if (logger.isDebugEnabled()) {// 调试信息
			logger.debug(new StringBuilder("消息扩展队列线程池大小：").append(poolSize).toString());
		}
		NamedThreadFactory factory = new NamedThreadFactory(THREAD_NAME);
		switch (poolSize) {
			// 线程数为最大值或者缓存线程
			case Integer.MAX_VALUE:
				// getThreadPoolInitSize returns Integer.MAX_VALUE for configured sizes above 999,
				// which selects this unbounded cached pool.
				executorService = Executors.newCachedThreadPool((ThreadFactory) factory);
				break;
			// 固定线程
			default:
				// newFixedThreadPool rejects sizes below 1 with IllegalArgumentException.
				// getThreadPoolInitSize never returns less than 1.
				executorService = Executors.newFixedThreadPool(poolSize, (ThreadFactory) factory);
		}
	}
	/**
	 * 关闭异步处理线程
	 */
	public synchronized void shutdown() {

		if (executorService == null) {
			return;
		}
		//正常关闭线程
		shutdownAndAwaitTermination(executorService);
		// Clearing the reference makes isStarted return false and lets a later start build a fresh
		// pool.
		executorService = null;

	}

	private void shutdownAndAwaitTermination(ExecutorService executorService) {
		executorService.shutdown();
		// Waits up to 120 seconds in total: 60 for a graceful finish, then 60 more after
		// interrupting the workers.
		try {
			// 等待60秒，不一定要全部执行完成。如果超过60秒仍没有关闭，则通知所有线程中断
			if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
				executorService.shutdownNow();
				// 再次等待60秒，看看是否成功关闭
				if (!executorService.awaitTermination(60, TimeUnit.SECONDS))
					System.err.println("Pool did not terminate");
			}
		} catch (InterruptedException ie) {
			// 捕获到异常，则主动中断
			executorService.shutdownNow();

			// Restores the interrupt status so the caller can still see that the wait was
			// interrupted.
			Thread.currentThread().interrupt();
		}
	}

	public Future<?> submit(Runnable task) {
		// Reads the volatile field once, so a concurrent shutdown that nulls it cannot cause a
		// NullPointerException between the check and the submit.
		ExecutorService executor = executorService;
		if (executor != null && !executor.isShutdown()) {
			return executor.submit(task);
		}
		// A null return means the task was not queued. In that case its id stays marked as
		// running, because the constructor already registered it.
		return null;
	}

	public boolean isStarted() {

		if (executorService != null && (!executorService.isShutdown())) {
			return true;
		}
		return false;
	}

	/**
	 * 初始化线程池的线程数量
	 */
	public int getThreadPoolInitSize() {
		try {
			// Examples: a configured "0" gives 1, "1500" gives Integer.MAX_VALUE, "abc" throws
			// NumberFormatException and falls back to 20, and a missing value keeps 30.
			int threadPool = 30;//默认线程数为30个
			SysNotifyConfig config = new SysNotifyConfig();
			String tempSize = config.getNotifyExtendQueueThreadPoolSize();

			if (StringUtil.isNotNull(tempSize)) {
				threadPool = Integer.parseInt(tempSize);
			}
			if (threadPool > 999) {
				return Integer.MAX_VALUE; // 无限制
			}
			if (threadPool <= 1) {
				return 1;
			}
			return threadPool;
		} catch (Exception e) {
			int size = 20;
			logger.error(new StringBuilder("扩展消息队列线程数初始化出错，强制设置默认线程数为：'")
					.append(size).toString(), e);
			return size;
		}

	}
}
