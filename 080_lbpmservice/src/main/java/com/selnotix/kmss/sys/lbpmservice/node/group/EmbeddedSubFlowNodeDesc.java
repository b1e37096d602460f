/*
 * Describes embedded sub-flow nodes as group nodes that carry their own unique mark.
 */
package com.selnotix.kmss.sys.lbpmservice.node.group;

public class EmbeddedSubFlowNodeDesc extends GroupNodeDesc {

	public String getUniqueMark() {
		return "embeddedSubFlowNodeDesc";
	}
}
