/*
 * Defines the node that closes a group. It reports no outgoing transitions of its own and finds
 * its enclosing group node lazily.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;

import java.util.List;

public class GroupEndNode extends AbstractNode {

	private AbstractGroupNode groupNode;

	@Override
	public String getType() {
		return "groupEndNode";
	}

	@Override
	public LineTransition getOutgoingTransition(String transitionName) {
		// Both transition getters return null, not an empty list. GroupEndNodeBehaviour routes
		// onward through the group node's first outgoing transition instead.
		return null;
	}

	@Override
	public List<LineTransition> getOutgoingTransitions() {
		return null;
	}

	public AbstractGroupNode getGroupNode() {
		// On the first call the group node is looked up by group node id in the process
		// definition, and the result is then cached. setGroupNode replaces the cached value.
		if (this.groupNode == null) {
			this.groupNode = (AbstractGroupNode)this.getProcessDefinition()
					.findActivity(this.getGroupNodeId());
		}
		return this.groupNode;
	}

	public void setGroupNode(AbstractGroupNode abstractGroupNode) {
		this.groupNode = abstractGroupNode;
	}
}
