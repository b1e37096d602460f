/*
 * Describes the group end node as an automatic sub node that is not a handler, identified by
 * groupEndNodeDesc.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

public class GroupEndNodeDesc extends AbstractNodeDesc {

	public boolean isAutomaticRun() {
		return true;
	}

	public boolean isHandler() {
		return false;
	}

	public boolean isSub() {
		return true;
	}

	public String getUniqueMark() {
		return "groupEndNodeDesc";
	}
}
