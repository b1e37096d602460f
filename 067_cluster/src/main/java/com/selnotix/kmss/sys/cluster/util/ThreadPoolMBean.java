/*
 * Exposes the cluster thread pool's figures as read-only JMX attributes through Spring's
 * annotation export. Each getter asks ThreadPoolManager for its executor anew and reads the value
 * straight from it, so every read is a live snapshot. While the manager is not started there is no
 * executor: numeric attributes report -1 and the statistics string is empty.
 */
package com.selnotix.kmss.sys.cluster.util;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "bean:name=ClusterThreadPoolInfo", description = "群集组件线程池")
public class ThreadPoolMBean {
	
	@ManagedAttribute(description = "核心线程数")
	public int getCorePoolSize() {
		// A result of -1 means the pool has not started, not that it has a size of -1; the other
		// numeric getters follow the same rule.
		int corePoolSize = -1;
		ThreadPoolExecutor executor = getThreadPoolExecutor();
		if (executor != null) {
			corePoolSize = executor.getCorePoolSize();
		}
		return corePoolSize;
	}

	@ManagedAttribute(description = "允许的最大线程数")
	public int getMaximumPoolSize() {
		int maximumPoolSize = -1;
		ThreadPoolExecutor executor = getThreadPoolExecutor();
		if (executor != null) {
			maximumPoolSize = executor.getMaximumPoolSize();
		}
		return maximumPoolSize;
	}

	@ManagedAttribute(description = "曾经同时位于池中的最大线程数")
	public int getLargestPoolSize() {
		int largestPoolSize = -1;
		ThreadPoolExecutor executor = getThreadPoolExecutor();
		if (executor != null) {
			largestPoolSize = executor.getLargestPoolSize();
		}
		return largestPoolSize;
	}

	@ManagedAttribute(description = "等待任务数")
	public int getQueueSize() {
		int queueSize = -1;
		ThreadPoolExecutor executor = getThreadPoolExecutor();
		if (executor != null) {
			// Counts tasks that are queued but not yet taken by a thread.
			queueSize = executor.getQueue().size();
		}
		return queueSize;
	}

	@ManagedAttribute(description = "当前运行的线程数")
	public int getActiveCount() {
		int activeCount = -1;
		ThreadPoolExecutor executor = getThreadPoolExecutor();
		if (executor != null) {
			activeCount = executor.getActiveCount();
		}
		return activeCount;
	}

	@ManagedAttribute(description = "已完成执行的任务总数")
	public long getCompletedTaskCount() {
		long completedTaskCount = -1;
		ThreadPoolExecutor executor = getThreadPoolExecutor();
		if (executor != null) {
			completedTaskCount = executor.getCompletedTaskCount();
		}
		return completedTaskCount;
	}

	@ManagedAttribute(description = "线程池是否已经启动")
	public boolean isStarted() {
		ThreadPoolManager manager = ThreadPoolManager.getInstance();
		return manager.isStarted();
	}

	/**
	 * Reports the same six figures as the single getters as one JSON object, such as
	 * {"corePoolSize":5, ...}. Each figure is read separately, so together they may not describe a
	 * single instant.
	 */
	@ManagedAttribute(description = "线程池统计信息")
	public String getThreadPoolStatics() {
		StringBuilder sb = new StringBuilder();
		ThreadPoolExecutor executor = getThreadPoolExecutor();
		if (executor != null) {
			sb.append("{").append("\"corePoolSize\":").append(executor.getCorePoolSize())
			.append(", \"maximumPoolSize\":").append(executor.getMaximumPoolSize())
			.append(", \"largestPoolSize\":").append(executor.getLargestPoolSize())
			.append(", \"queueSize\":").append(executor.getQueue().size())
			.append(", \"activeCount\":").append(executor.getActiveCount())
			.append(", \"completedTaskCount\":").append(executor.getCompletedTaskCount())
			.append("}");
		}
		return sb.toString();
	}
	
	/**
	 * Returns null unless the manager reports started, which produces the -1 and empty-string
	 * results above.
	 */
	private ThreadPoolExecutor getThreadPoolExecutor() {
		ThreadPoolExecutor executor = null;
		ThreadPoolManager manager = ThreadPoolManager.getInstance();
		if (manager.isStarted()){
			executor = manager.getThreadPoolExecutor();
		}
		return executor;
	}

}
