package com.selnotix.kmss.sys.lbpm.pvm.context;

/**
 * Identifiers a behaviour can read: process instance, task, activity type and operation type.
 */
public interface BehaviourParameters extends Parameters {

	/**
	 * 获取流程实例id
	 * 
	 * @return
	 */
	public String getFdProcessInstanceId();

	/**
	 * 获取任务ID
	 * 
	 * @return
	 */
	public String getFdTaskId();

	/**
	 * 获取活动类型
	 * 
	 * @return
	 */
	public String getFdActivityType();

	/**
	 * 操作类型
	 * 
	 * @return
	 */
	public String getOperationType();

}
