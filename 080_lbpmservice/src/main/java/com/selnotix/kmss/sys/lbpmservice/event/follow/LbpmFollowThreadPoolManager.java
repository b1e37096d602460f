package com.selnotix.kmss.sys.lbpmservice.event.follow;

import com.selnotix.kmss.util.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>流程关注线程池管理单例</p>
 * Callers start the pool, submit their task and shut the pool down again; the tasks already
 * submitted still run after the shutdown, and the next start creates a new pool.
 */
public class LbpmFollowThreadPoolManager {

	private static final LbpmFollowThreadPoolManager INSTANCE = new LbpmFollowThreadPoolManager();

	private ExecutorService executorService;

	private LbpmFollowThreadPoolManager() {
	}

	public static LbpmFollowThreadPoolManager getInstance() {
		return INSTANCE;
	}

	public synchronized void start() {
		if (executorService == null || executorService.isShutdown()) {
			executorService = Executors.newCachedThreadPool(new NamedThreadFactory("ekp_lbpm_follow_thread"));
		}
	}

	public synchronized void submit(Runnable task) {
		start();
		executorService.submit(task);
	}

	public synchronized void shutdown() {
		if (executorService != null) {
			executorService.shutdown();
		}
	}
}
