/*
 * Describes the start-subprocess node as run automatically, without handlers, as a subprocess
 * node, and as concurrent.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

public class StartSubProcessNodeDesc extends AbstractNodeDesc {

	public boolean isAutomaticRun() {
		return true;
	}

	public boolean isHandler() {
		return false;
	}

	public boolean isSubProcess() {
		return true;
	}

	public boolean isConcurrent() {
		return true;
	}

}
