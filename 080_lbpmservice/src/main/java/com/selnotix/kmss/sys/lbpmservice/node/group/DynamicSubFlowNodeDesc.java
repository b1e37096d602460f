/*
 * Group node description identified by the mark "dynamicSubFlowNodeDesc".
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

public class DynamicSubFlowNodeDesc extends GroupNodeDesc {

	@Override
	public String getUniqueMark() {
		return "dynamicSubFlowNodeDesc";
	}

}
