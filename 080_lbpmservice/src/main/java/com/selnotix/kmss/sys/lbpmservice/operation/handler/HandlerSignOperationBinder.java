/*
 * Offers the sign operation only on nodes marked "signNodeDesc" and tasks marked
 * "signWorkitemDesc"; because equals is called on the literal, a null mark simply does not match.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class HandlerSignOperationBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		if ("signNodeDesc".equals(nodeType.getNodeDescType().getTaskDesc().getUniqueMark())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		if("signWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())){
			return true;
		}
		return false;
	}

}
