/*
 * Binds only handler nodes that are not automatic, branch, sub-process or concurrent nodes. It
 * binds only tasks whose description unique mark is "reviewWorkitemDesc" or "signWorkitemDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.operation.admin;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

/**
 * 挂起和恢复操作
 *
 */
public class AdminSuspendResumeOperationBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		if(nodeDesc.isHandler() 
				&& !nodeDesc.isAutomaticRun() 
				&& !nodeDesc.isBranch() 
				&& !nodeDesc.isSubProcess() 
				&& !nodeDesc.isConcurrent()){
			return true;
		}
		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		if("reviewWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())
				|| "signWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())	){
			return true;
		}else{
			return false;
		}
	}

}
