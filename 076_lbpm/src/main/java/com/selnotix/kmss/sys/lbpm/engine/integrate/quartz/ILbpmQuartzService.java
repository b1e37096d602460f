package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.Instance;

/**
 * 流程定时任务接口
 * 
 */
public interface ILbpmQuartzService {

	/**
	 * Registers the timer job described by the context. The deleteJob overloads narrow removal
	 * from the whole instance, to one event type, to one event definition.
	 */
	public void scheduleJob(LbpmQuartzContext context);

	/**
	 * 删除指定的流程的所有定时任务
	 * 
	 */
	public void deleteJob(Instance instance);

	/**
	 * 删除指定的流程下指定定时事件类型的定时任务
	 * @param instance
	 * @param eventType
	 */
	public void deleteJob(Instance instance, String eventType);	

	/**
	 * 删除指定的流程下指定事件定义ID的定时任务
	 * @param instance
	 * @param eventType
	 * @param eventDefId
	 */
	public void deleteJob(Instance instance, String eventType, String eventDefId);	
	
	/**
	 * 挂起指定的流程的所有定时任务
	 * @param instance
	 */
	public void suspendJob(Instance instance);

	/**
	 * 重新启用已挂起指定的流程的所有定时任务
	 * @param instance
	 */
	public void resumeJob(Instance instance);
}
