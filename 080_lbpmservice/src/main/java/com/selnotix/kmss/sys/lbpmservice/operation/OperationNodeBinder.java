/*
 * Operation binder that attaches its operation to every node type and to no task type, whatever
 * type is passed in.
 */
package com.selnotix.kmss.sys.lbpmservice.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

/**
 * 操作信息的节点绑定，默认绑定所有节点
 * 
 */
public class OperationNodeBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		return true;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		return false;
	}

}
