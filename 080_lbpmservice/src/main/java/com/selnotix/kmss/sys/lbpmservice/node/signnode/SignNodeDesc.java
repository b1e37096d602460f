/*
 * Describes the sign node to the engine: it does not run automatically, it has handlers, its
 * unique mark is "signNodeDesc", and its sort name is read from a resource key on each call.
 */
package com.selnotix.kmss.sys.lbpmservice.node.signnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;
import com.selnotix.kmss.util.ResourceUtil;

public class SignNodeDesc extends AbstractNodeDesc {

	public boolean isAutomaticRun() {
		return false;
	}

	public boolean isHandler() {
		return true;
	}

	public String getUniqueMark() {
		return "signNodeDesc";
	}

	public String getSortName() {
		return ResourceUtil.getString("sys-lbpmservice:lbpmservice.freeflow.sign");
	}

}
