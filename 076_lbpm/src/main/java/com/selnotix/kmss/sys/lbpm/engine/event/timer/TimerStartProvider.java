/*
 * Offers timer events on every element and model, but binds them only to node types whose task
 * descriptor carries the mark startNodeDesc.
 */
package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

public class TimerStartProvider implements IEventProvider {

	@Override
	public boolean supports(ObservableElement element, String modelName) {
		// 流程开始节点支持所有的模型
		return true;
	}

	@Override
	public boolean bindNode(NodeType nodeType) {
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		return "startNodeDesc".equals(nodeDesc.getUniqueMark());
	}

}
