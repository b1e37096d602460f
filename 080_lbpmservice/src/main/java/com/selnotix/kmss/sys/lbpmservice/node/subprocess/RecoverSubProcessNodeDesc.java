/*
 * Describes the recover-subprocess node as run automatically, without handlers, and as a
 * subprocess node.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

public class RecoverSubProcessNodeDesc extends AbstractNodeDesc {

	public boolean isAutomaticRun() {
		return true;
	}

	public boolean isHandler() {
		return false;
	}

	public boolean isSubProcess() {
		return true;
	}
}
