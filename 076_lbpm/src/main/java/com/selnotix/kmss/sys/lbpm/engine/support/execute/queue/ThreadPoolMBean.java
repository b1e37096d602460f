/*
 * Publishes the LBPM queue thread pool over JMX through Spring's annotations. Each pool getter
 * fetches the running executor from the ProcessThreadPoolManager singleton on every call. It
 * returns -1 when the pool is not started or has been shut down, so separate attributes are read
 * at different moments. Event totals come from the injected queue service and from the static
 * counters in ProcessQueueTaskTrack.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import java.util.concurrent.ThreadPoolExecutor;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * <p>线程池信息</p>
 */
@ManagedResource(objectName="bean:name=LBPMThreadPoolInfo",description="LBPM流程队列线程池")
public class ThreadPoolMBean {
	
	/**
	 * Must be set through the setter before getEventCount is read; while the field is null, that
	 * attribute throws NullPointerException.
	 */
	IProcessQueueService lbpmProcessQueueService;
	public void setLbpmProcessQueueService(
			IProcessQueueService lbpmProcessQueueService) {
		this.lbpmProcessQueueService = lbpmProcessQueueService;
	}

	@ManagedAttribute(description="核心线程数")
	public int getCorePoolSize(){
		int corePoolSize = -1;
		ThreadPoolExecutor executor = this.getThreadPoolExecutor();
		if(executor != null)
			corePoolSize = executor.getCorePoolSize();
		return corePoolSize;
	}
	
	@ManagedAttribute(description="允许的最大线程数")
	public int getMaximumPoolSize(){
		// With the cached pool, which is started for a size of Integer.MAX_VALUE, this reports
		// Integer.MAX_VALUE; with the fixed pool it equals the core size.
		int maximumPoolSize = -1;
		ThreadPoolExecutor executor = this.getThreadPoolExecutor();
		if(executor != null)
			maximumPoolSize = executor.getMaximumPoolSize();
		return maximumPoolSize;
	}
	
	@ManagedAttribute(description="曾经同时位于池中的最大线程数")
	public int getLargestPoolSize(){
		int largestPoolSize = -1;
		ThreadPoolExecutor executor = this.getThreadPoolExecutor();
		if(executor != null)
			largestPoolSize = executor.getLargestPoolSize();
		return largestPoolSize;
	}

	@ManagedAttribute(description="等待任务数")
	public int getQueueSize(){
		// The fixed pool's queue holds at most twice the pool size, so a pool of 4 reports between
		// 0 and 8. The cached pool hands tasks straight to threads and reports 0.
		int queueSize = -1;
		ThreadPoolExecutor executor = this.getThreadPoolExecutor();
		if(executor != null)
			queueSize = executor.getQueue().size();
		return queueSize;
	}

	@ManagedAttribute(description="当前运行的线程数")
	public int getActiveCount(){
		int activeCount = -1;
		ThreadPoolExecutor executor = this.getThreadPoolExecutor();
		if(executor != null)
			activeCount = executor.getActiveCount();
		return activeCount;
	}

	@ManagedAttribute(description="线程池是否已经启动")
	public boolean isStarted(){
		ProcessThreadPoolManager manager = ProcessThreadPoolManager.getInstance();
		return manager.isStarted();
	}

	
	@ManagedAttribute(description="已完成执行的任务总数")
	public long getCompletedTaskCount(){
		long completedTaskCount = -1;
		ThreadPoolExecutor executor = this.getThreadPoolExecutor();
		if(executor != null)
			completedTaskCount = executor.getCompletedTaskCount();
		return completedTaskCount;
	}
	
	/**
	 * @return 执行队列中的事件数
	 */
	@ManagedAttribute(description="执行队列中的事件数")
	public int getEventCount(){
		return this.lbpmProcessQueueService.getCount();
	}
	
	/**
	 * 累计执行成功的队列
	 * @return 执行成功的队列数
	 */
	@ManagedAttribute(description="流程事件执行成功数")
	public long getTotalSuccessEvent(){
		return ProcessQueueTaskTrack.successQueueCnt.longValue();
	}
	
	/**
	 * 累计执行失败的队列
	 * @return 执行失败的队列数
	 */
	@ManagedAttribute(description="流程事件执行失败数")
	public long getTotalFailEvent(){
		return ProcessQueueTaskTrack.failQueueCnt.longValue();
	}
	
	@ManagedAttribute(description="线程池统计信息")
	public String getThreadPoolStatics(){
		StringBuilder sb = new StringBuilder();
		ThreadPoolExecutor executor = this.getThreadPoolExecutor();
		// Every figure is read from the same executor reference, but the pool keeps running, so
		// the numbers are not one atomic snapshot. When the pool is not running the result is an
		// empty string.
		if(executor != null) {
			sb.append("{\"corePoolSize\":").append(executor.getCorePoolSize())//核心线程数
			    .append(", \"maximumPoolSize\":").append(executor.getMaximumPoolSize())//允许最大线程数
			    .append(", \"largestPoolSize\":").append(executor.getLargestPoolSize())//曾经同时位于池中的最大线程数
			    .append(", \"queueSize\":").append(executor.getQueue().size())//等待任务数 
			    .append(", \"activeCount\":").append(executor.getActiveCount())//当前运行的线程数
			    .append(", \"completedTaskCount\":").append(executor.getCompletedTaskCount())//已完成执行的任务总数
			    .append("}");
		}
		return sb.toString();
	}
	
	@ManagedAttribute(description="流程事件统计信息")
	public String getEventStatics(){
		StringBuilder sb = new StringBuilder();
		// Produces text such as {"totalSuccessEvent":3, "totalFailEvent":1}; the two counters are
		// read one after the other, not together.
		sb.append("{\"totalSuccessEvent\":").append(this.getTotalSuccessEvent()).append(
				", \"totalFailEvent\":").append(this.getTotalFailEvent()).append("}");
		return sb.toString();
	}

	/**
	 * Goes through getRunningExecutor, which returns null once the pool is shut down, so callers
	 * get -1 rather than figures from a stopped pool.
	 */
	private ThreadPoolExecutor getThreadPoolExecutor(){
		return ProcessThreadPoolManager.getInstance().getRunningExecutor();
	}
}
