/*
 * Applies only to node definitions, for any model. It accepts every node type, but bindRelation
 * asks only for node types that have a node desc type.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

public class NodeEventProvider implements IEventProvider {

	@Override
	public boolean supports(ObservableElement element,String modelName) {
		return element instanceof NodeDefinition;
	}

	@Override
	public boolean bindNode(NodeType nodeType) {
		return true;
	}

}
