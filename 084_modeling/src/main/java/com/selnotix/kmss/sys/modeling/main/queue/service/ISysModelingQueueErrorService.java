/*
 * Service for failed queue entries. It builds an error record from a queue entry, optionally with
 * a flag, and returns a String. It can push an error record back to the queue and run it. It has
 * scheduled jobs to collect, update and clear errors, plus lookups for module names and message
 * types.
 */
package com.selnotix.kmss.sys.modeling.main.queue.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueue;
import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueueError;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

public interface ISysModelingQueueErrorService extends IBaseService {
    public String addFromQueue(SysModelingQueue queue) throws Exception;


    /**
     * Overload of addFromQueue that takes a flag string for the error record.
     */
    public String addFromQueue(SysModelingQueue queue, String flag) throws Exception;

    public void add2QueueAndRun(SysModelingQueueError sysModelingQueueError)
            throws Exception;
    public void addRunErrorModeling(SysQuartzJobContext context);

    void updateRunErrorQueue(SysQuartzJobContext context);

    List getMouduleNames() throws Exception;

    List getMessageTypes() throws Exception;

    public void clear(SysQuartzJobContext context) throws Exception;

}
