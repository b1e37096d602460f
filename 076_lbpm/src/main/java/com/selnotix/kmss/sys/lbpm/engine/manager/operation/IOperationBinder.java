/*
 * Tells whether an operation is bound to a given node type and to a given task type.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;

public interface IOperationBinder {

	boolean bindNode(NodeType nodeType);

	boolean bindTask(TaskType taskType);

}
