package com.selnotix.kmss.sys.notify.cluster;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 集群消息：调整各节点扩展待办队列线程池的大小。
 */
public class SysNotifyExtendQueueThreadPoolSizeMessage implements IMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored exactly as given; the constructor accepts any int.
	 */
	private int threadPoolSize;

	public SysNotifyExtendQueueThreadPoolSizeMessage(int threadPoolSize) {
		this.threadPoolSize = threadPoolSize;
	}

	public int getThreadPoolSize() {
		return threadPoolSize;
	}
}
