/*
 * Describes free sub-flow nodes as group nodes that carry their own unique mark.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

public class FreeSubFlowNodeDesc extends GroupNodeDesc {

	public String getUniqueMark() {
		return "freeSubFlowNodeDesc";
	}

}
