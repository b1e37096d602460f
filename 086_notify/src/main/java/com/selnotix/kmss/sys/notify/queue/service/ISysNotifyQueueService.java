/*
 * Base service for notify queue records that adds findTodoNotSend, which takes a queue record and
 * returns a SysNotifyQueue.
 */
package com.selnotix.kmss.sys.notify.queue.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;

public interface ISysNotifyQueueService extends IBaseService {

	public SysNotifyQueue findTodoNotSend(SysNotifyQueue notifyQueue)
			throws Exception;
}
