/*
 * Defines a manual workflow node reported under the type key reviewNode. It extends the manual
 * node base with two pairs of id and name strings, which are set and read only through plain bean
 * accessors.
 */
package com.selnotix.kmss.sys.lbpmservice.node.reviewnode;

import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;

/**
 * 审批节点定义
 */
public class ReviewNode extends AbstractManualNode {

	/**
	 * Kept as a single string. This class never splits or checks it, so the list format is
	 * whatever the setter receives.
	 */
	private String refuseNodeIds;

	private String refuseNodeNames;
	
	/**
	 * 废弃被否决节点id
	 */
	private String deRefuseNodeIds;
	
	/**
	 * 废弃被否决节点name
	 */
	private String deRefuseNodeNames;

	@Override
	public String getType() {
		// A fixed key returned through the getType override of the manual node base, so changing
		// it changes the type this definition reports.
		return "reviewNode";
	}

	public String getRefuseNodeIds() {
		return refuseNodeIds;
	}

	public void setRefuseNodeIds(String refuseNodeIds) {
		this.refuseNodeIds = refuseNodeIds;
	}

	public String getRefuseNodeNames() {
		return refuseNodeNames;
	}

	public void setRefuseNodeNames(String refuseNodeNames) {
		this.refuseNodeNames = refuseNodeNames;
	}

	public String getDeRefuseNodeIds() {
		return deRefuseNodeIds;
	}

	public void setDeRefuseNodeIds(String deRefuseNodeIds) {
		this.deRefuseNodeIds = deRefuseNodeIds;
	}

	public String getDeRefuseNodeNames() {
		return deRefuseNodeNames;
	}

	public void setDeRefuseNodeNames(String deRefuseNodeNames) {
		this.deRefuseNodeNames = deRefuseNodeNames;
	}

	
}
