/*
 * Applies a pool size received from another cluster node to the local ThreadPoolManager singleton;
 * the message is cast directly, so it must be a SysQuartzThreadPoolSizeMessage.
 */
package com.selnotix.kmss.sys.quartz.scheduler;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 * 定时任务线程池大小变更的接收器，用于集群的管理
 */
public class SysQuartzThreadPoolSizeReceiver extends DefaultMessageReceiver {

	public void receiveMessage(IMessage message) throws Exception {
		SysQuartzThreadPoolSizeMessage threadPoolSizeMessage
			=(SysQuartzThreadPoolSizeMessage)message;
		ThreadPoolManager.getInstance().setThreadPoolSize(threadPoolSizeMessage.getThreadPoolSize());
	}

}
