/*
 * Describes the multi-subprocess node to the engine as not running automatically, branching and
 * having a handler.
 */
package com.selnotix.kmss.sys.lbpmservice.node.adhocsubprocessnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

/**
 * 多子流程节点描述
 */
public class AdHocSubProcessNodeDesc extends AbstractNodeDesc {

	public boolean isAutomaticRun() {
		return false;
	}

	public boolean isBranch() {
		return true;
	}

	public boolean isHandler() {
		return true;
	}
}
