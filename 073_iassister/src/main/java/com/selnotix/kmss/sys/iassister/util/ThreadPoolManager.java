/*
 * Process-wide singleton around one fixed-size pool of daemon threads. start creates the pool once
 * and submit hands tasks to it, so start has to run before the first submit. isStarted reports
 * whether a pool exists that has not been shut down.
 */
package com.selnotix.kmss.sys.iassister.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The thread pool that runs the check items of a document check side by side.
 */
public class ThreadPoolManager {

	private static final ThreadPoolManager instance = new ThreadPoolManager();

	/**
	 * At least four threads, or one per processor when there are more: 2 processors give 4 threads
	 * and 8 give 8.
	 */
	private static final int POOL_SIZE = Math.max(4, Runtime.getRuntime().availableProcessors());

	private volatile ExecutorService executor;

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	/**
	 * Being synchronized and checking isStarted first makes repeat calls do nothing; a new pool is
	 * built only when none exists or the old one has been shut down.
	 */
	public synchronized void start() {
		if (isStarted()) {
			return;
		}
		// The counter numbers the threads 1, 2, 3 and so on in the order they are created.
		final AtomicInteger index = new AtomicInteger(0);
		executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "sys_iassister_check_" + index.incrementAndGet());
				// Daemon threads do not keep the JVM running after the other threads end.
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public boolean isStarted() {
		// The volatile field is read once, so the null check and isShutdown look at the same pool.
		ExecutorService e = executor;
		return e != null && !e.isShutdown();
	}

	public <T> Future<T> submit(Callable<T> task) {
		// Before start the field is null, so this call throws NullPointerException.
		return executor.submit(task);
	}
}
