package com.selnotix.kmss.sys.lbpmservice.node.robtodonode;

import com.selnotix.kmss.sys.lbpmservice.node.reviewnode.ReviewNodeWorkitemDesc;

public class RobtodoNodeWorkitemDesc extends ReviewNodeWorkitemDesc {

	@Override
	public String getUniqueMark() {
		return "robTodoWorkitemDesc";
	}

}
