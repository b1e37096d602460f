/*
 * Group node description identified by the mark "adHocSubFlowNodeDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

public class AdHocSubFlowNodeDesc extends GroupNodeDesc {

	@Override
	public String getUniqueMark() {
		return "adHocSubFlowNodeDesc";
	}

}
