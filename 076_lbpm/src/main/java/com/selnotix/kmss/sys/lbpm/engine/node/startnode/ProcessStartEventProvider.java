/*
 * Matches events to process-start handling: it accepts any element that is a ProcessDefinition,
 * whatever the model name, and binds to node types whose task descriptor carries the
 * "startNodeDesc" mark.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.startnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

public class ProcessStartEventProvider implements IEventProvider{

	@Override
	public boolean supports(ObservableElement el, String modelName) {
		return  el instanceof ProcessDefinition;
	}

	@Override
	public boolean bindNode(NodeType nodeType) {
		INodeDesc td = nodeType.getNodeDescType().getTaskDesc();
		return "startNodeDesc".equals(td.getUniqueMark());
	}

}
