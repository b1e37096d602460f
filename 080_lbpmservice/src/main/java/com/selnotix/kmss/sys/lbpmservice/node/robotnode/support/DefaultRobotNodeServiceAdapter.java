/*
 * An adapter that accepts no bean, so while it is injected, RobotNodeBehaviour always casts the
 * bean and calls it as a RobotNodeService.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robotnode.support;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.interfaces.RobotNodeServiceAdapter;

/**
 * 默认适配器，不接受任何Bean
 */
public class DefaultRobotNodeServiceAdapter implements RobotNodeServiceAdapter {

	@Override
	public boolean acceptBean(Object bean) {
		return false;
	}

	@Override
	public void execute(TaskExecutionContext context, Object bean) throws Exception {
		// Never reached through RobotNodeBehaviour, because acceptBean returns false; calling it
		// directly always throws.
		throw new UnsupportedOperationException("不应该存在调用此方法");
	}

}
