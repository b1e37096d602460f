/*
 * One unit of work for the extend queue thread pool. It sends a single queued notification by id.
 * Whatever the outcome, it then releases the id and asks the execute service to schedule more
 * work. The id is marked as running when the task is built, not when it runs, so filtering skips
 * the id while the task waits in the pool.
 */
package com.selnotix.kmss.sys.notify.queue.service.spring;

import com.selnotix.kmss.sys.notify.queue.service.INotifyQueueExecuteService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotifyExtendQueueTaskRunnable implements Runnable {

	private final Log logger = LogFactory.getLog(getClass());

	private final String id;

	private NotifyExtendQueueLimitCondition limitCondition;

	private INotifyQueueExecuteService notifyQueueExecuteService;

	private NotifyExtendQueueThreadPoolManager notifyExtendQueueThreadPoolManager;


	public NotifyExtendQueueTaskRunnable(String id, NotifyExtendQueueLimitCondition limitCondition,
										 INotifyQueueExecuteService notifyQueueExecuteService,
										 NotifyExtendQueueThreadPoolManager notifyExtendQueueThreadPoolManager) {

		this.id = id;
		this.limitCondition = limitCondition;
		this.notifyQueueExecuteService = notifyQueueExecuteService;
		this.notifyExtendQueueThreadPoolManager = notifyExtendQueueThreadPoolManager;

		// Marks the id busy before the task is submitted. Only run, through doFinally, removes the
		// mark again.
		limitCondition.addExecuting(id);
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		try {
			notifyQueueExecuteService.doNotify(id);

			if (logger.isDebugEnabled()) { // 调试信息
				long time = System.currentTimeMillis() - start;
				logger.debug(new StringBuilder("消息扩展队列任务处理完成，任务ID为：'")
						.append(id).append("'，消耗:'").append(time).append("'毫秒").toString());
			}
		} catch (Throwable e) {
			// Catches Throwable so that no failure escapes into the worker thread; the error log
			// includes the elapsed time.
			long time = System.currentTimeMillis() - start;
			logger.error(new StringBuilder("处理消息扩展队列任务发生错误，任务ID为：'")
					.append(id).append("'，耗时:'").append(time).append("'毫秒").toString(), e);
		} finally {
			doFinally();
		}
	}

	/**
	 * Removes the id before calling active, so the next round can pick the same id again. active
	 * is skipped once the pool is not started, which ends the chain of self-scheduling.
	 */
	private void doFinally() {

		limitCondition.removeExecuted(id);

		// 线程池启动状态才处理
		if (notifyExtendQueueThreadPoolManager.isStarted()) {
			logger.debug("自动分配消息扩展队列其它任务");
			notifyQueueExecuteService.active();
		}
	}
}
