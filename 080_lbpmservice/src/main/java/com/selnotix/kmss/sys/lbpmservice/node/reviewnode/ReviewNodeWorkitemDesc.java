/*
 * Marks review work items as having a handler and gives them the fixed unique mark
 * reviewWorkitemDesc.
 */
package com.selnotix.kmss.sys.lbpmservice.node.reviewnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDesc;

public class ReviewNodeWorkitemDesc implements ITaskDesc {

	public boolean isHandler() {
		return true;
	}

	@Override
	public String getUniqueMark() {
		return "reviewWorkitemDesc";
	}
}
