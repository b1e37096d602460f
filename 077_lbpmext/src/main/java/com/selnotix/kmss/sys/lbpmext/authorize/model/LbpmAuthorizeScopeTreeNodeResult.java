package com.selnotix.kmss.sys.lbpmext.authorize.model;

/**
 * One node (template or category) offered by an authorization scope tree extension.
 */
public class LbpmAuthorizeScopeTreeNodeResult {

	private String nodeId;

	private String nodeName;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
}
