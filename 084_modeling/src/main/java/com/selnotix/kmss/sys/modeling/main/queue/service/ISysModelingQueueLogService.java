package com.selnotix.kmss.sys.modeling.main.queue.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 队列日志
 */
public interface ISysModelingQueueLogService extends IBaseService {
}
