/*
 * Describes the vote workitem to the engine as handler-driven and identified by
 * "voteWorkitemDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.node.votenode;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDesc;

public class VoteNodeWorkitemDesc implements ITaskDesc {

	public boolean isHandler() {
		return true;
	}

	@Override
	public String getUniqueMark() {
		return "voteWorkitemDesc";
	}
}
