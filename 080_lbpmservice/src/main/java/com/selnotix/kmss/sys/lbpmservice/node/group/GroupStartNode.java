/*
 * Defines the node that opens a group. It reports no incoming transitions and finds its enclosing
 * group node lazily.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;

import java.util.List;

public class GroupStartNode extends AbstractNode {

	private AbstractGroupNode groupNode;

	@Override
	public String getType() {
		return "groupStartNode";
	}

	@Override
	public List<LineTransition> getIncomingTransitions() {
		return null;
	}

	public AbstractGroupNode getGroupNode() {
		// Resolved from the process definition by group node id on the first call, then cached.
		// setGroupNode overwrites the cached value.
		if (this.groupNode == null) {
			this.groupNode = (AbstractGroupNode)getProcessDefinition()
					.findActivity(this.getGroupNodeId());
		}
		return this.groupNode;
	}

	public void setGroupNode(AbstractGroupNode abstractGroupNode) {
		this.groupNode = abstractGroupNode;
	}
}
