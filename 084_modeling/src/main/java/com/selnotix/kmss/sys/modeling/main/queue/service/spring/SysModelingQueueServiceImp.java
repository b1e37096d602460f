/*
 * Service for modeling queue records built on BaseServiceImp; its only override, findTodoNotSend,
 * returns null for any record passed in, so callers get no match.
 */
package com.selnotix.kmss.sys.modeling.main.queue.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueue;
import com.selnotix.kmss.sys.modeling.main.queue.service.ISysModelingQueueService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingQueueServiceImp extends BaseServiceImp implements ISysModelingQueueService {

    private static final Logger logger = LoggerFactory.getLogger(SysModelingQueueServiceImp.class);

    @Override
    public SysModelingQueue findTodoNotSend(SysModelingQueue sysModelingQueue) throws Exception {
        return null;
    }
}
