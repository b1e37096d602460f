/*
 * Base description for group nodes. They run automatically, are neither branch, concurrent nor
 * handler nodes, and report themselves as groups, while subclasses supply the unique mark.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

public class GroupNodeDesc extends AbstractNodeDesc {

	public boolean isAutomaticRun() {
		return true;
	}

	public boolean isBranch() {
		return false;
	}

	public boolean isConcurrent() {
		return false;
	}

	public boolean isHandler() {
		return false;
	}

	public boolean isGroup() {
		return true;
	}
}
