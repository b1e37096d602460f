/*
 * Declares the process task queue contract: adding and deleting tasks, counting them overall or
 * per distribution id, fetching the earliest tasks, running a task by id, and a run entry point
 * that takes a Quartz job context.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute.queue;

import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

public interface IProcessQueueService {

	/**
	 * Shared name of the default distribution, available to every implementation.
	 */
	final static String DISTRIBUTE_DEFAULT = "default";

	void add(LbpmQueue task);

	void delete(String id);

	int getCount();

	int getCount(String distributeId);

	ProcessQueueParamResolver getParamResolver();

	void doTask(String queueTaskId);

	List<QueueHolder> getEarliestTasks(int size, String distributeId);

	LbpmQueue getEarliestTask(String seqno) throws Exception;

	List<String> getRootProcessIds(List<String> taskIds);

	/**
	 * 查找无效的seqno
	 */
	List<String> getInvalidDistributeIds(List<String> all_seqno);

	List<QueueHolder> getEarliestTasks(int size, List<String> distributeIds);

	void run(SysQuartzJobContext context);

}
