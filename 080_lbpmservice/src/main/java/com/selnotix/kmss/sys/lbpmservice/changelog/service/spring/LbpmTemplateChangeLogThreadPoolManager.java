package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring;

import com.selnotix.kmss.util.thread.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>流程模板变更日志线程池管理单例</p>
 * Callers start the pool, submit their task and shut the pool down again; the tasks already
 * submitted still run after the shutdown, and the next start creates a new pool.
 */
public class LbpmTemplateChangeLogThreadPoolManager {

	private static final LbpmTemplateChangeLogThreadPoolManager INSTANCE = new LbpmTemplateChangeLogThreadPoolManager();

	private ExecutorService executorService;

	private LbpmTemplateChangeLogThreadPoolManager() {
	}

	public static LbpmTemplateChangeLogThreadPoolManager getInstance() {
		return INSTANCE;
	}

	public synchronized void start() {
		if (executorService == null || executorService.isShutdown()) {
			executorService = Executors.newCachedThreadPool(new NamedThreadFactory("ekp_lbpm_changelog_thread"));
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
