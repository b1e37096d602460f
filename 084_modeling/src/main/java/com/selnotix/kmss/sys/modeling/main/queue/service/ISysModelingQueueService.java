/*
 * Queue service that adds a lookup for a to-do entry matching the given queue entry.
 */
package com.selnotix.kmss.sys.modeling.main.queue.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueue;

public interface ISysModelingQueueService extends IBaseService {

    SysModelingQueue findTodoNotSend(SysModelingQueue modelingQueue) throws Exception;

}
