package com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

public class ManualBranchNodeDesc extends AbstractNodeDesc {
	
	@Override
	public boolean isHandler() {
		return true;
	}

	@Override
	public boolean isBranch() {
		return true;
	}

	@Override
	public boolean isAutomaticRun() {
		return false;
	}
}
