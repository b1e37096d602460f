/*
 * Event provider that returns true from both checks, so it accepts every observable element and
 * model name and binds to every node type.
 */
package com.selnotix.kmss.sys.lbpmext.mainmodel;

import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

/**
 * 主文档权限变更事件提供者，支持所有元素和节点
 */
public class LbpmMainModelRightChangeEventProvider implements IEventProvider {

	public boolean supports(ObservableElement element, String modelName) {

		return true;
	}

	public boolean bindNode(NodeType nodeType) {

		return true;

	}

}
