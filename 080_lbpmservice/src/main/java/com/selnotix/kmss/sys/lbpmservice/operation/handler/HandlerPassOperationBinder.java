/*
 * Decides where the pass operation is offered. Nodes qualify when they are non-automatic handler
 * nodes that are not branch, sub-process or concurrent and carry no unique mark. Tasks qualify
 * when their descriptor mark is "reviewWorkitemDesc" or "shareReviewWorkitemDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class HandlerPassOperationBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		if (nodeDesc.isHandler() && !nodeDesc.isAutomaticRun()
				&& !nodeDesc.isBranch() && !nodeDesc.isSubProcess()
				&& !nodeDesc.isConcurrent() && nodeDesc.getUniqueMark() == null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		if("reviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())){
			return true;
		}
		if("shareReviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())){
			return true;
		}
		return false;
	}
}
