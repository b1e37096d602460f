/*
 * Marks the assignment work item as a handler task with the unique mark "assignWorkitemDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.node.assignment;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDesc;

public class AssignWorkitemDesc implements ITaskDesc {
	@Override
	public boolean isHandler() {
		return true;
	}

	@Override
	public String getUniqueMark() {
		return "assignWorkitemDesc";
	}
}
