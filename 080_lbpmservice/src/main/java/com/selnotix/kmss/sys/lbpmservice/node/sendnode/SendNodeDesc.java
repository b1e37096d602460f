/*
 * Describes the send node to the engine: it runs automatically, counts as a handler node, and its
 * sort name is read from a resource key on each call.
 */
package com.selnotix.kmss.sys.lbpmservice.node.sendnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;
import com.selnotix.kmss.util.ResourceUtil;

public class SendNodeDesc extends AbstractNodeDesc {

	/**
	 * 是否自动运行
	 */
	@Override
	public boolean isAutomaticRun() {
		return true;
	}

	@Override
	public boolean isHandler() {
		return true;
	}

	@Override
	public String getSortName() {
		return ResourceUtil.getString("sys-lbpmservice:lbpmservice.freeflow.send");
	}
}
