/*
 * Holds one process-wide fixed thread pool for archiving tasks. submit starts the pool when
 * needed, so callers need not call start first. Both methods lock the singleton, so two calls
 * cannot create a pool at the same time.
 */
package com.selnotix.kmss.sys.archives.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 自动归档的后台线程池（单例）：start 后 submit 的任务依次在后台执行
 */
public class SysArchivesThreadPoolManager {

	private static final SysArchivesThreadPoolManager INSTANCE = new SysArchivesThreadPoolManager();

	private ExecutorService executor;

	private SysArchivesThreadPoolManager() {
	}

	public static SysArchivesThreadPoolManager getInstance() {
		return INSTANCE;
	}

	/**
	 * 启动线程池（已启动时不变）
	 */
	public synchronized void start() {
		if (executor == null || executor.isShutdown()) {
			// Uses at least two threads even on one processor; for example, 8 processors give 8
			// threads. A pool that was shut down is replaced by a new one.
			executor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
		}
	}

	public synchronized void submit(Runnable task) {
		start();
		executor.submit(task);
	}
}
