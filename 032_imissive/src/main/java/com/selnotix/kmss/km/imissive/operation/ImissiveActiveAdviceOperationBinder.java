/*
 * Binds its operation to tasks only: bindTask answers true for every TaskType, including null, and
 * bindNode answers false for every NodeType.
 */
package com.selnotix.kmss.km.imissive.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class ImissiveActiveAdviceOperationBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		return true;
	}

}
