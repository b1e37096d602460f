/*
 * Declares error-queue operations: look up a main process's entries, delete them by process or by
 * list, and test whether the given process ids have queue data.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;

import java.util.List;

public interface IProcessErrorQueueService {

	List<LbpmErrorQueue> findErrorQueues(LbpmProcess mainProcess);

	void delete(LbpmProcess process);

	void delete(List<LbpmErrorQueue> errorQueues);

	boolean haveQueueData(List<String> processIds);

}
