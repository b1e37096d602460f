/*
 * Describes the end node type: it runs automatically, has no handler, and its unique mark
 * "endNodeDesc" is the value the process finish and abandon event providers match on.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.endnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

/**
 * 结束节点描述
 */
public class EndNodeDesc extends AbstractNodeDesc {

	@Override
	public boolean isAutomaticRun() {
		return true;
	}

	@Override
	public boolean isHandler() {
		return false;
	}

	@Override
	public String getUniqueMark() {
		return "endNodeDesc";
	}

}
