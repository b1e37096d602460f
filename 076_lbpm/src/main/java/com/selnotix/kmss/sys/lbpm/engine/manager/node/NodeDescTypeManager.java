/*
 * Single shared registry of NodeDescType entries, filled by NodePointPluginLoader and looked up by
 * NodeType.getNodeDescType with the description key and the node's model.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.node;

import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractTypeManager;

/**
 * 节点描述类型管理类
 * 
 */
public class NodeDescTypeManager extends
		AbstractTypeManager<NodeDescType> {

	private static final NodeDescTypeManager instance = new NodeDescTypeManager();

	public static NodeDescTypeManager getInstance() {
		return instance;
	}

	private NodeDescTypeManager() {
	}

	@Override
	protected String getTypeName() {
		return "节点描述类型";
	}
}
