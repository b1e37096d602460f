/*
 * Event provider that accepts virtual activities and node definitions for any model name, and
 * binds to node types that are handlers and are not automatic, branch, sub-process or concurrent.
 */
package com.selnotix.kmss.sys.lbpmservice.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpm.pvm.builder.VirtualActivity;

public class OperationEventProvider implements IEventProvider {
	@Override
	public boolean supports(ObservableElement element,String modelName) {
		// The model name is not consulted, so support depends only on the element's class.
		if(element instanceof VirtualActivity||element instanceof NodeDefinition){
			return true;
		}
		return false;
	}

	@Override
	public boolean bindNode(NodeType nodeType) {
		INodeDesc nodeDesc= nodeType.getNodeDescType().getTaskDesc();
		if(nodeDesc.isHandler()){
			if(!nodeDesc.isAutomaticRun()&&!nodeDesc.isBranch()&&!nodeDesc.isSubProcess()&&!nodeDesc.isConcurrent()){
				return true;
			}
		}
		return false;
	}
}
