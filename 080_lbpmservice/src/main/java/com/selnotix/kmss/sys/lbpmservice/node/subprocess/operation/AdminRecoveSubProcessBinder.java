/*
 * Makes the operation it is registered with available for every node type and for no task type, so
 * it is offered at node level, not on tasks.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class AdminRecoveSubProcessBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		return true;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		return false;
	}

}
