/*
 * Schedules, deletes, suspends and resumes per-instance jobs, and is also an LbpmQuartzJob.
 * EVENT_ID and LISTENER_ID are the JSON keys LbpmQuartzOperationBehaviour reads from its
 * parameter.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.Instance;

/**
 * 描述：流程Quartz定时平台集成
 *
 * 用于控制流程实例在后台定时执行任务
 *
 */
public interface ProcessQuartzService extends LbpmQuartzJob {

	String EVENT_ID = "eventId";

	String LISTENER_ID = "listenerId";

	void scheduleJob(LbpmQuartzContext context);

	void deleteJob(Instance instance);

	void deleteJob(Instance instance, String eventId);

	void deleteJob(Instance instance, String eventId, String taskType);

	void suspendJob(Instance instance);

	void resumeJob(Instance instance);

}
