/*
 * Model of the terminal process node: its type key is "endNode" and it reports no outgoing lines.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.endnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;

import java.util.List;

/**
 * 结束节点模型
 */
public class EndNode extends AbstractNode {

	@Override
	public String getType() {
		return "endNode";
	}

	@Override
	public LineTransition getOutgoingTransition(String transitionName) {
		// Both lookups return null, not an empty list, so callers must check for null before
		// iterating.
		return null;
	}

	@Override
	public List<LineTransition> getOutgoingTransitions() {
		return null;
	}

}
