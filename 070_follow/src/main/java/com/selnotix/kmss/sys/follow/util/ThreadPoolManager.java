/*
 * Singleton holding a fixed-size thread pool: start builds it, shutdown stops and drops it, and
 * submit hands work to it. start and shutdown are synchronized and the executor field is volatile,
 * so isStarted and submit see the latest pool without locking. submit needs start first, because
 * with a null executor it throws NullPointerException.
 */
package com.selnotix.kmss.sys.follow.util;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The thread pool that sends the follow (and bookmark) messages off the caller's thread; started
 * on first use, shut down with its services.
 */
public class ThreadPoolManager {

	private static final ThreadPoolManager instance = new ThreadPoolManager();

	/**
	 * At least two threads: 2 on a one-core machine, 8 on eight cores.
	 */
	private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

	private volatile ThreadPoolExecutor executor;

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public synchronized void start() {
		if (isStarted()) {
			return;
		}
		final AtomicInteger index = new AtomicInteger(0);
		// Core and maximum size are equal and the queue is unbounded, so the pool never grows past
		// POOL_SIZE threads and extra tasks wait in the queue.
		executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "sys_follow_" + index.incrementAndGet());
						// Daemon threads, so a pool that is never shut down does not keep the JVM
						// from exiting.
						thread.setDaemon(true);
						return thread;
					}
				});
	}

	public synchronized void shutdown() {
		if (executor != null) {
			// Queued tasks still finish, but new ones are refused. Clearing the field lets a later
			// start build a fresh pool.
			executor.shutdown();
			executor = null;
		}
	}

	public boolean isStarted() {
		// The field is read once, so the null check and isShutdown test the same pool even if
		// shutdown runs in between.
		ThreadPoolExecutor e = executor;
		return e != null && !e.isShutdown();
	}

	public ThreadPoolExecutor getThreadPoolExecutor() {
		return executor;
	}

	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}
}
