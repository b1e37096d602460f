/*
 * Base for automatic nodes: onTaskFinish and signalForSubTaskFinished do nothing, so of the
 * base-class abstract methods only execute remains.
 */
package com.selnotix.kmss.sys.lbpm.engine.task;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

/**
 * 自动节点行为基类
 */
public abstract class AbstractAutoNodeBehaviour extends
		AbstractNodeBehaviour {

	@Override
	protected void onTaskFinish(TaskExecutionContext context)
			throws Exception {
	}

	@Override
	public void signalForSubTaskFinished(TaskExecutionContext context)
			throws Exception {
	}
}
