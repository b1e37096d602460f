/*
 * Describes the join node type to the node manager: it runs automatically, counts as a branch and
 * concurrent node, has no handler, and is known by the mark "joinNodeDesc".
 */
package com.selnotix.kmss.sys.lbpm.engine.node.joinnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

/**
 *聚合节点描述
 *
 */
public class JoinNodeDesc extends AbstractNodeDesc {

	@Override
	public boolean isAutomaticRun() {
		return true;
	}

	@Override
	public boolean isBranch() {
		return true;
	}

	@Override
	public boolean isConcurrent() {
		return true;
	}

	@Override
	public boolean isHandler() {
		return false;
	}

	@Override
	public String getUniqueMark() {
		return "joinNodeDesc";
	}
}
