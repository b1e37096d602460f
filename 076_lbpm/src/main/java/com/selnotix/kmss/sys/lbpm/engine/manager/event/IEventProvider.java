/*
 * Decides where an event type applies: supports checks a process element against a model, and
 * bindNode lets EventTypeManager.bindRelation link the type to a node type.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

public interface IEventProvider {

	/**
	 * 判断该程序是否能够正确处理当前pvm元素。
	 *
	 * @param element
	 * @return
	 */
	boolean supports(ObservableElement element, String modelName);

	/**
	 * 判断该事件是否可绑定到指定的节点类型
	 *
	 * @param nodeType
	 * @return
	 */
	boolean bindNode(NodeType nodeType);
}
