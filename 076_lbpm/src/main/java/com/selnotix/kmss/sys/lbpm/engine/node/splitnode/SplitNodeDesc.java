/*
 * Tells the engine that split nodes run automatically, branch, are concurrent and have no handler.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.splitnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

public class SplitNodeDesc extends AbstractNodeDesc {

	@Override
	public boolean isAutomaticRun() {
		return true;
	}

	@Override
	public boolean isBranch() {
		return true;
	}

	@Override
    public boolean isConcurrent() {
		return true;
	}

	@Override
    public boolean isHandler() {
		return false;
	}

}
