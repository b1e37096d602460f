/*
 * Defines the start node kind, which reports the type string "startNode".
 */
package com.selnotix.kmss.sys.lbpm.engine.node.startnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;

import java.util.List;

public class StartNode  extends AbstractNode{

	@Override
	public String getType() {
		return "startNode";
	}

	@Override
	public List<LineTransition> getIncomingTransitions() {
		// Returns null rather than an empty list, so no incoming lines are reported.
		return null;
	}
}
