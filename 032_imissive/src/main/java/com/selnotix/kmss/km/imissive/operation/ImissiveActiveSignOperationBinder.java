/*
 * Task-only binding: bindTask returns true and bindNode returns false, whatever type is passed,
 * null included.
 */
package com.selnotix.kmss.km.imissive.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class ImissiveActiveSignOperationBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		return true;
	}

}
