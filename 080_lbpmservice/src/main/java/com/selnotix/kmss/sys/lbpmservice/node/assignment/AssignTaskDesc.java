/*
 * Describes assignment tasks to the engine as having a handler and no unique mark.
 */
package com.selnotix.kmss.sys.lbpmservice.node.assignment;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDesc;

public class AssignTaskDesc implements ITaskDesc {

	public boolean isHandler() {
		return true;
	}

	@Override
	public String getUniqueMark() {
		return null;
	}

}
