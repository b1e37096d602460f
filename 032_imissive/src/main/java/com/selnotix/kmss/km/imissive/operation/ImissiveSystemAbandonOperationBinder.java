/*
 * Declines every binding: bindNode and bindTask both return false for any argument, unlike the
 * sibling binders whose bindTask returns true.
 */
package com.selnotix.kmss.km.imissive.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationBinder;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public class ImissiveSystemAbandonOperationBinder implements IOperationBinder {

	@Override
	public boolean bindNode(NodeType nodeType) {
		return false;
	}

	@Override
	public boolean bindTask(TaskType taskType) {
		return false;
	}

}
