/*
 * Describes the check node type to the engine: it is not run automatically, it has handlers, and
 * its mark is "checkNodeDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.node.checknode;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;

/**
 * 检测节点描述类
 */
public class CheckNodeDesc extends AbstractNodeDesc {

	public boolean isAutomaticRun() {
		return false;
	}

	public boolean isHandler() {
		return true;
	}

	public String getUniqueMark() {
		return "checkNodeDesc";
	}

}
