/*
 * Workitem base: updateTask saves through the AccessManager cast to LbpmWorkitem, so only workitem
 * tasks may reach it, and both sub-task finish callbacks do nothing.
 */
package com.selnotix.kmss.sys.lbpm.engine.task;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;

/**
 * 工作项行为基类
 */
public abstract class AbstractWorkitemBehaviour extends
		AbstractTaskBehaviour {

	@Override
	protected void updateTask(TaskExecutionContext context,
			TaskInstance task) {
		context.getAccessManager().update((LbpmWorkitem) task);
	}

	@Override
	public void prepareForSubTaskFinished(TaskExecutionContext context)
			throws Exception {
	}

	@Override
	public void signalForSubTaskFinished(TaskExecutionContext context)
			throws Exception {
	}

}
