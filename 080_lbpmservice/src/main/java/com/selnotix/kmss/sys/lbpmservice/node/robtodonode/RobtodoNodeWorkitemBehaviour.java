package com.selnotix.kmss.sys.lbpmservice.node.robtodonode;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.node.reviewnode.ReviewNodeWorkitemBehaviour;

public class RobtodoNodeWorkitemBehaviour extends ReviewNodeWorkitemBehaviour {

	@Override
	protected String getNotifyMsgKey() {
		return "sys-lbpmservice:lbpmProcess.handler.robtodo.notify.handler";
	}

	/**
	 * After a skip, the node instance's subtask kind is set to "reviewWorkitem", so later finished
	 * subtasks go to the review handling.
	 */
	@Override
	protected void doActionAfterSkip(TaskExecutionContext context) {
		// 设置子任务类型为审批
		context.getProcessParameters().setInstanceParamValue(
				context.getNodeInstance(),
				RobTodoNodeBehaviour.ROB_TODO_NODE_SUBTASK_KEY,
				"reviewWorkitem");
	}
}
