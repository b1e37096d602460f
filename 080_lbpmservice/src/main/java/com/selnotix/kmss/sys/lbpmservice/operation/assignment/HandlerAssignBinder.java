/*
 * Decides where the handler-assign operation is offered. bindNode accepts a handler node only if
 * it is not automatic, branch, subprocess or concurrent and has a null unique mark. bindTask
 * accepts tasks whose unique mark is "reviewWorkitemDesc" or "assignWorkitemDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.operation.assignment;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class HandlerAssignBinder implements IOperationBinder {
	
	@Override
	public boolean bindNode(NodeType nodeType) {
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		// Every condition must hold. A node with any unique mark, even a handler node, is
		// rejected.
		if (nodeDesc.isHandler() && !nodeDesc.isAutomaticRun() && !nodeDesc.isBranch() && !nodeDesc.isSubProcess()
				&& !nodeDesc.isConcurrent() && nodeDesc.getUniqueMark() == null) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean bindTask(TaskType taskType) {
		if (!"reviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())
				&& !"assignWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())) {
			return false;
		}
		return true;
	}
}
