/*
 * Decides where the suspend operation is offered, using the same node test as the resume binder.
 * That test accepts non-automatic handler nodes outside branch, sub-process and concurrent types,
 * excluding the "voteNodeDesc" and "checkNodeDesc" marks.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class HandlerSuspendOperationBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		if (nodeDesc.isHandler() && !nodeDesc.isAutomaticRun()
				&& !nodeDesc.isBranch() && !nodeDesc.isSubProcess()
				&& !nodeDesc.isConcurrent()
				&& !"voteNodeDesc".equals(nodeDesc.getUniqueMark())
				&& !"checkNodeDesc".equals(nodeDesc.getUniqueMark())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		// Only review and sign work items qualify; shared-review work items, which the resume
		// binder accepts, do not.
		if("reviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())){
			return true;
		}
		if("signWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())){
			return true;
		}
		return false;
	}
	
}
