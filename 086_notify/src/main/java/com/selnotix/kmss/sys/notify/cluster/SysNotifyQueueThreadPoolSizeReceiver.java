/*
 * Resizes the notification worker pools from cluster messages. A
 * SysNotifyQueueThreadPoolSizeMessage sets the core size of the NotifyQueueThreadPoolManager pool.
 * A SysNotifyExtendQueueThreadPoolSizeMessage does the same for the
 * NotifyExtendQueueThreadPoolManager pool. Any other message changes nothing.
 */
package com.selnotix.kmss.sys.notify.cluster;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.notify.queue.service.spring.NotifyExtendQueueThreadPoolManager;
import com.selnotix.kmss.sys.notify.queue.service.spring.NotifyQueueThreadPoolManager;

public class SysNotifyQueueThreadPoolSizeReceiver extends
		DefaultMessageReceiver {
	
	@Override
	public void receiveMessage(IMessage message) throws Exception {
		// 调整提醒、待办 线程池大小
		if (message instanceof SysNotifyQueueThreadPoolSizeMessage) {
			SysNotifyQueueThreadPoolSizeMessage threadPoolSize = (SysNotifyQueueThreadPoolSizeMessage) message;
			// Only the core pool size is changed, and the size from the message is passed on with
			// no range check here.
			NotifyQueueThreadPoolManager
					.getInstance()
					.getThreadPoolExecutor()
					.setCorePoolSize(threadPoolSize.getThreadPoolSize());
		}
		// 调整扩展待办 线程池大小
		if (message instanceof SysNotifyExtendQueueThreadPoolSizeMessage) {
			SysNotifyExtendQueueThreadPoolSizeMessage threadPoolSize = (SysNotifyExtendQueueThreadPoolSizeMessage) message;
			NotifyExtendQueueThreadPoolManager
					.getInstance()
					.getThreadPoolExecutor()
					.setCorePoolSize(threadPoolSize.getThreadPoolSize());
		}
		
	}
	
}
