/*
 * Reports the state of the thread pool that runs the notification extension queue, as held by the
 * given manager. Sizes and counts come straight from that manager's executor. Capacity helpers
 * combine the maximum thread count with a queue capacity supplied by the caller. monitor logs a
 * warning-style debug line when the queue or the threads are saturated.
 */
package com.selnotix.kmss.sys.notify.queue.service.spring;

import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 消息扩展队列线程运行状态监控
 */
public class NotifyExtendQueueThreadPoolMonitor {
	private final Log logger = LogFactory.getLog(getClass());

	private NotifyExtendQueueThreadPoolManager notifyExtendQueueThreadPoolManager;

	public NotifyExtendQueueThreadPoolMonitor(
			NotifyExtendQueueThreadPoolManager notifyExtendQueueThreadPoolManager) {
		this.notifyExtendQueueThreadPoolManager = notifyExtendQueueThreadPoolManager;
	}

	/**
	 * Each metric fetches the executor from the manager anew on every call, so readings follow
	 * whichever executor the manager currently holds.
	 */
	private ThreadPoolExecutor getThreadPoolExecutor() {
		return notifyExtendQueueThreadPoolManager.getThreadPoolExecutor();
	}

	public int getCorePoolSize() {
		return getThreadPoolExecutor().getCorePoolSize();
	}

	public int getMaximumPoolSize() {
		return getThreadPoolExecutor().getMaximumPoolSize();
	}

	public int getLargestPoolSize() {
		return getThreadPoolExecutor().getLargestPoolSize();
	}

	public int getPoolSize() {
		return getThreadPoolExecutor().getPoolSize();
	}

	/**
	 * 当前正在排队的数量
	 */
	public int getQueueSize() {
		return getThreadPoolExecutor().getQueue().size();
	}

	/**
	 * 当前有多少个线程在执行
	 */
	public int getActiveCount() {
		return getThreadPoolExecutor().getActiveCount();
	}

	/**
	 * 消息扩展队列线程池最大可接纳的任务数
	 */
	public int getMaxSize(final int queueCapacity) {
		int maxSize = getMaximumPoolSize();
		// A maximum of Integer.MAX_VALUE is treated as unbounded and returned unchanged, so adding
		// the queue capacity cannot overflow; otherwise, for example, 10 threads plus capacity 50
		// gives 60.
		if (maxSize == Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		maxSize += queueCapacity;
		return maxSize;
	}

	/**
	 * 消息扩展队列线程池当前已受理的任务数
	 */
	private int getNowSize() {
		return getActiveCount() + getQueueSize();
	}

	/**
	 * 消息扩展队列线程池当前可接纳的任务数
	 */
	public int getNowCanAcceptSize(final int queueCapacity) {
		int maxSize = getMaxSize(queueCapacity);
		if (maxSize == Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		// Running and queued tasks take up room: with a max of 60, 8 active and 12 queued, 40 more
		// can be accepted.
		return maxSize - getNowSize();
	}

	/**
	 * 监视线程池
	 */
	public void monitor(
			final NotifyExtendQueueLimitCondition limitCondition,
			final int queueCapacity) {
		try {
			// The queue is checked first, so when both limits are hit only the queue message is
			// logged.
			if (getQueueSize() >= queueCapacity) {
				logger.debug("请管理员注意：消息扩展队列线程，当前等待任务数已超过可用线程最大设定值！("
						+ toString() + ")");
				logger.debug(limitCondition.toString());
			} else if (getMaximumPoolSize() <= getActiveCount()) {
				logger.debug("请管理员注意：消息扩展队列线程，当前活跃线程数已达到最大设定值！("
						+ toString() + ")");
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(toString());
				}
			}
		} catch (Exception e) {
			logger.error("监视消息扩展队列线程池发生错误", e);
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The pool is read only once the manager reports it started.
		if (notifyExtendQueueThreadPoolManager.isStarted()) {
			sb.append("当前消息扩展队列执行线程数为：'" + getActiveCount() + "';");
			sb.append("核心线程数为：'" + getCorePoolSize() + "';");
			sb.append("最大线程数为：'" + getMaximumPoolSize() + "';");
			sb.append("当前线程数为：'" + getPoolSize() + "';");
			sb.append("当前任务等待队列数为：'" + getQueueSize() + "';");
			sb.append("历史最大线程数为：'" + getLargestPoolSize() + "';");
		} else {
			sb.append("该服务器消息扩展队列线程池没有启动");
		}
		return sb.toString();
	}
}
