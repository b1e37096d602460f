/*
 * Binds the modify-process operation to nodes that are handlers and are not automatic, branch,
 * sub-process or concurrent, and to tasks whose description mark is one of four workitem marks.
 */
package com.selnotix.kmss.sys.lbpmservice.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class ModifyProcessAdditionOperationBinder implements IOperationBinder{
	@Override
	public boolean bindNode(NodeType nodeType) {
		INodeDesc nodeDesc= nodeType.getNodeDescType().getTaskDesc();
		if(nodeDesc.isHandler()){
			if(!nodeDesc.isAutomaticRun()&&!nodeDesc.isBranch()&&!nodeDesc.isSubProcess()&&!nodeDesc.isConcurrent()){
				return true;
			}
		}
		return false;
	}


	@Override
	public boolean bindTask(TaskType taskType) {
		// Exact, case-sensitive match against four fixed marks. Any other task type is not bound.
		if("reviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())||
				"signWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())||
				"shareReviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())||
				"assignWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())
				){
			return true;
		}
		return false;
	}

}
