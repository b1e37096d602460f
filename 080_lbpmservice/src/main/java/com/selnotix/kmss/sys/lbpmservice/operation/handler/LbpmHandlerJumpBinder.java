package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

/**
 * 办理人跳转
 */
public class LbpmHandlerJumpBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		// Binds only to handler nodes that are not automatic, branch, sub-process or concurrent
		// nodes, and that either have no unique mark or carry the check node mark.
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		if (nodeDesc.isHandler() && !nodeDesc.isAutomaticRun()
				&& !nodeDesc.isBranch() && !nodeDesc.isSubProcess()
				&& !nodeDesc.isConcurrent() && (nodeDesc.getUniqueMark() == null || 
						"checkNodeDesc".equals(nodeDesc.getUniqueMark()))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		// Only review and check workitems offer this operation; every other task type is refused.
		if (!"reviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())
				&& !"checkWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())) {
			return false;
		}
		return true;
	}

}
