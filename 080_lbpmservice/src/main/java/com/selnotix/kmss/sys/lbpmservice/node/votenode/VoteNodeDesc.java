/*
 * Describes the vote node to the engine as manual, handler-driven and identified by
 * "voteNodeDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.node.votenode;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

public class VoteNodeDesc extends AbstractNodeDesc {

	public boolean isAutomaticRun() {
		return false;
	}

	public boolean isHandler() {
		return true;
	}

	public String getUniqueMark() {
		return "voteNodeDesc";
	}

}
