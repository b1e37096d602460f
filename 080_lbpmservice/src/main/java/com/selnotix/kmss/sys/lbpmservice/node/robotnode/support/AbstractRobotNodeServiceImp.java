/*
 * Serves as a base for robot node services and gives subclasses the content configured on the
 * node. Subclasses implement execute and pass the same context to getConfigContent.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robotnode.support;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.RobotNode;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.interfaces.RobotNodeService;

/**
 * 定义RobotNodeService的抽象实现
 */
public abstract class AbstractRobotNodeServiceImp implements RobotNodeService {

	/**
	 * 获取机器人节点扩展点中配置的配置文件
	 * 
	 * <pre>
	 *  1、用于获取机器人节点扩展点中的配置文件的内容。
	 * </pre>
	 * 
	 * @param context
	 *            任务执行上下文
	 * @return
	 */
	protected String getConfigContent(TaskExecutionContext context) {
		// Requires the context's node definition to be a RobotNode; any other node type fails this
		// cast.
		RobotNode node = (RobotNode) context.getNodeDefinition();
		return node.getContent();
	}
}
