package com.selnotix.kmss.sys.lbpmservice.node.robtodonode;

import com.selnotix.kmss.sys.lbpmservice.node.reviewnode.ReviewNodeDesc;
import com.selnotix.kmss.util.ResourceUtil;

public class RobtodoNodeDesc extends ReviewNodeDesc {
	/**
	 * The category name is read from a resource key, so it follows the locale.
	 */
	@Override
	public String getSortName() {
		return ResourceUtil.getString("sys-lbpmservice:lbpmservice.freeflow.robtodo");
	}
}
