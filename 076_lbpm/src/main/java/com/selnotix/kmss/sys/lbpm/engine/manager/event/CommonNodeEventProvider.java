/*
 * Event provider that accepts any NodeDefinition whatever the model name. It binds listeners to
 * every node type except those whose task description has the unique mark startNodeDesc or
 * endNodeDesc.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

/**
 * 通用节点事件提供者
 * 
 */
public class CommonNodeEventProvider implements IEventProvider {

	/**
	 * 支持的元素类型：节点定义
	 * 
	 * @param element
	 * @param modelName
	 * @return
	 */
	@Override
	public boolean supports(ObservableElement element, String modelName) {
		// modelName is not used, so the answer depends only on the element's type.
		return element instanceof NodeDefinition;
	}

	/**
	 * 事件监听范围绑定到所有非开始节点和结束节点
	 * 
	 * @param nodeType
	 * @return
	 */
	@Override
	public boolean bindNode(NodeType nodeType) {
		INodeDesc nodeDesc = nodeType.getNodeDescType().getTaskDesc();
		return !"startNodeDesc".equals(nodeDesc.getUniqueMark())
				&& !"endNodeDesc".equals(nodeDesc.getUniqueMark());
	}

}
