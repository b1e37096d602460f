/*
 * Describes sign work items as handler tasks, tagged with the unique mark "signWorkitemDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.node.signnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDesc;

public class SignNodeWorkitemDesc implements ITaskDesc {

	public boolean isHandler() {
		return true;
	}

	@Override
	public String getUniqueMark() {
		return "signWorkitemDesc";
	}

}
