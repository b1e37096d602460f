/*
 * Service for queue log records that adds no methods of its own, so all behavior comes from
 * BaseServiceImp.
 */
package com.selnotix.kmss.sys.modeling.main.queue.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.modeling.main.queue.service.ISysModelingQueueLogService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingQueueLogServiceImp extends BaseServiceImp implements ISysModelingQueueLogService {

    private static final Logger logger = LoggerFactory.getLogger(SysModelingQueueLogServiceImp.class);
}
