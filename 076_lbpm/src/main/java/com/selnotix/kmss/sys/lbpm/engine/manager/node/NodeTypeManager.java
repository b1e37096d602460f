/*
 * Single shared registry of NodeType entries, filled by NodePointPluginLoader and read by
 * NodeTypeDataSource and while description data is copied onto task types.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.node;

import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractTypeManager;

/**
 * 节点类型管理类
 * 
 */
public class NodeTypeManager extends AbstractTypeManager<NodeType> {

	private static final NodeTypeManager instance = new NodeTypeManager();

	public static NodeTypeManager getInstance() {
		return instance;
	}

	private NodeTypeManager() {
	}

	@Override
	protected String getTypeName() {
		return "节点类型";
	}

}
