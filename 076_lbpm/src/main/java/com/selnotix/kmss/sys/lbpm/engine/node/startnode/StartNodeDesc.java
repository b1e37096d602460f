/*
 * Describes the start node as automatic and without a handler; its mark "startNodeDesc" is what
 * ProcessStartEventProvider.bindNode matches.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.startnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

public class StartNodeDesc extends AbstractNodeDesc{

	@Override
	public boolean isAutomaticRun() {
		return true;
	}

	@Override
	public boolean isHandler() {
		return false;
	}

	@Override
	public String getUniqueMark() {
		return "startNodeDesc";
	}
}
