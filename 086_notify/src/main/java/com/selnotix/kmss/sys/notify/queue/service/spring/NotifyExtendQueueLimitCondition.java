/*
 * Tracks the ids the extend queue is currently processing, so that the same id is not run twice at
 * once, and passes capacity questions on to the thread-pool monitor. Ids enter through
 * addExecuting and leave through removeExecuted, while canExecute, isIdle and getSize read that
 * shared collection. The capacity lookups catch any exception from the monitor, log it and return
 * zero.
 */
package com.selnotix.kmss.sys.notify.queue.service.spring;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 异步限制条件（避免同一个待办的多次处理同时运行）
 */
public class NotifyExtendQueueLimitCondition {
	private final Log logger = LogFactory.getLog(getClass());

	private NotifyExtendQueueThreadPoolMonitor notifyExtendQueueThreadPoolMonitor;
	/**
	 * 存放正在执行队列的标识（唯一，如待办ID）
	 */
	private final Collection<String> runningIds = new ConcurrentLinkedQueue<String>();

	public NotifyExtendQueueLimitCondition(NotifyExtendQueueThreadPoolMonitor threadPoolMonitor) {
		this.notifyExtendQueueThreadPoolMonitor = threadPoolMonitor;
	}

	// 是否允许执行
	public boolean canExecute(String id) {
        // The running ids live in a ConcurrentLinkedQueue, so worker threads can add and remove
        // without locking. contains is a linear scan. The queue allows duplicates, and remove
        // drops one occurrence only.
        return !runningIds.contains(id);
    }

	// 执行时添加标识
	public void addExecuting(String id) {
		runningIds.add(id);
	}

	// 执行后清除标识
	public void removeExecuted(String id) {
		runningIds.remove(id);
	}

	// 队列是否已经全部清空
	public boolean isIdle() {
		return runningIds.isEmpty();
	}

	/**
	 * 获取当前可接受的消息队列任务数
	 */
	public int getNowCanAcceptSize(int queueCapacity) {
		// Defaults to 0, so a failing monitor makes the caller see no free capacity.
		int canAcceptSize = 0;
		try {
			canAcceptSize = notifyExtendQueueThreadPoolMonitor.getNowCanAcceptSize(queueCapacity);
		} catch (Exception e) {
			logger.error("获取当前可接受的消息队列任务数出现异常：", e);
		}
		return canAcceptSize;
	}

	/**
	 * 获取最大可接受的消息队列任务数
	 */
	public int getMaxCanAcceptSize(int queueCapacity) {
		// Also falls back to 0 on failure. NotifyExtendQueueTaskQuery.pageSize raises that 0 to
		// its floor of 15.
		int maxCanAcceptSize = 0;
		try {
			maxCanAcceptSize = notifyExtendQueueThreadPoolMonitor.getMaxSize(queueCapacity);
		} catch (Exception e) {
			logger.error("获取最大可接受的消息队列任务数出现异常：", e);
		}
		return maxCanAcceptSize;
	}

	public int getSize() {
		return this.runningIds.size();
	}

	/**
	 * Forgets every running id, so canExecute returns true for all ids afterwards, including those
	 * whose tasks are still running.
	 */
	public void clear() {
		this.runningIds.clear();
	}

	@Override
	public String toString() {
		// Each id is followed by ", ", the last one included. With no ids only the label is
		// returned.
		StringBuilder sb = new StringBuilder("当前执行消息队列Ids:");
		Iterator<String> iter = runningIds.iterator();
		while (iter.hasNext()) {
			sb.append(iter.next()).append(", ");
		}

		return sb.toString();
	}
}
