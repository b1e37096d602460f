/*
 * Contract for the queue runner: add an entry, activate processing, count entries, execute one
 * entry by id, fetch ids in batches, and run as a scheduled job.
 */
package com.selnotix.kmss.sys.modeling.main.queue.service;

import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueue;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

public interface IModelingQueueExecuteService {

    public void add(SysModelingQueue queue);

    public void active();

    public int getCount();

    public void doExecute(String queueId);

    public List<String> getModelingQueueIds(int batchId, int number);

    void run(SysQuartzJobContext context);
}
