package com.selnotix.kmss.sys.lbpm.pvm.execution;

import com.selnotix.kmss.sys.lbpm.pvm.context.BehaviourParameters;

/**
 * 客户端流程或活动实例接口
 * 
 * 
 */
public interface ClientExecution extends OpenExecution {

	/**
	 * Ends this execution.
	 */
	public void end();

	/**
	 * 触发器
	 */
	public void signal();

	/**
	 * 触发器
	 * 
	 * @param parameters
	 */
	public void signal(BehaviourParameters parameters);

	/**
	 * 触发某个事件的触发器
	 * 
	 * @param name
	 * @param parameters
	 */
	public void signal(String name, BehaviourParameters parameters);

	/**
	 * 预提交执行
	 * 
	 * @param eventName
	 *            事件名称
	 * @param parameters
	 *            控制参数
	 */
	public void prepareStatement(String eventName, BehaviourParameters parameters);

	/**
	 * Overload that signals with another execution, rather than with an event name or parameters.
	 */
	void signal(Execution execution);

}
