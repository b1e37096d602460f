/*
 * Cluster message that carries a scheduler thread pool size; the receiver applies it to the local
 * ThreadPoolManager.
 */
package com.selnotix.kmss.sys.quartz.scheduler;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 把定时任务线程池的大小发送给集群中其他机器的消息
 */
@SuppressWarnings("rawtypes")
public class SysQuartzThreadPoolSizeMessage implements IMessage {

	private static final long serialVersionUID = 4472233843636884923L;
	
	private int threadPoolSize; //定时任务线程池大小
	
	public SysQuartzThreadPoolSizeMessage(int threadPoolSize) {
		this.threadPoolSize=threadPoolSize;
	}
	
	@Override
	public String toString() {
		return "threadPoolSize="+threadPoolSize;
	}

	public int getThreadPoolSize() {
		return threadPoolSize;
	}

	public void setThreadPoolSize(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
	}

}
