package com.selnotix.kmss.sys.lbpmservice.node.robotnode.interfaces;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

/**
 * 机器人节点服务接口，要使用机器人扩展点，必须由此接口扩展
 */
public interface RobotNodeService {
	/**
	 * 执行当前节点
	 * 
	 * @param context
	 */
	public void execute(TaskExecutionContext context) throws Exception;
}
