package com.selnotix.kmss.sys.lbpmservice.node.robotnode.interfaces;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

/**
 * 机器人节点服务适配器，可以将“非RobotNodeService”子类，
 * 转换成适应RobotNodeService子类服务。
 */
public interface RobotNodeServiceAdapter {
	/**
	 * 线程任务执行上下文
	 */
	public ThreadLocal<TaskExecutionContext> contexts = new ThreadLocal<TaskExecutionContext>();
	/**
	 * 判断是否接受设定的Bean
	 * 
	 * @param bean
	 * @return
	 */
	public boolean acceptBean(Object bean);

	/**
	 * 执行机器人节点
	 * 
	 * @param context
	 * @param bean
	 * @throws Exception
	 */
	public void execute(TaskExecutionContext context, Object bean) throws Exception;
}
