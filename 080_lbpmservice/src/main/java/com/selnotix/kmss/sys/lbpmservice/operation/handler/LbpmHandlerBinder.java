/*
 * Decides which nodes and tasks the operations built on this binder attach to.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public abstract class  LbpmHandlerBinder  implements IOperationBinder{

	@Override
	public boolean bindNode(NodeType nodeType) {
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		// A node qualifies only if it is a handler node that is not automatic, a branch, a
		// subprocess or concurrent, and has no unique mark.
		if(nodeDesc.isHandler()
				&& !nodeDesc.isAutomaticRun()
				&&!nodeDesc.isBranch()
				&& !nodeDesc.isSubProcess()
				&& !nodeDesc.isConcurrent()
				&& nodeDesc.getUniqueMark() == null){
			return true;
		}
		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		// Putting the constant first keeps a null unique mark from throwing; only the two review
		// workitem descriptors match.
		if("reviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark()) || "shareReviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark()) ){ 
			return true;
		}
		return false;
	}

}
