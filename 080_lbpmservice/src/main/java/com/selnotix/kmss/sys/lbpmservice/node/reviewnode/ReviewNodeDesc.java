/*
 * Describes the review node type to the engine: it does not run on its own, it has a handler, and
 * its sort name is read from a resource key through ResourceUtil.
 */
package com.selnotix.kmss.sys.lbpmservice.node.reviewnode;

import com.selnotix.kmss.sys.lbpm.engine.manager.node.AbstractNodeDesc;
import com.selnotix.kmss.util.ResourceUtil;

public class ReviewNodeDesc extends AbstractNodeDesc {

	public boolean isAutomaticRun() {
		return false;
	}

	public boolean isHandler() {
		return true;
	}

	public String getSortName() {
		return ResourceUtil
				.getString("sys-lbpmservice:lbpmservice.freeflow.review");
	}
}
