/*
 * Plain holder pairing a node id with the id of the node it leads to, both held as strings with no
 * checks.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

/**
 * 记录草稿节点选择的默认分支
 *
 */
public class DecidedBranchHolder {
	
	private String nodeFactId;
	
	private String nextNodeFactId;

	public String getNodeFactId() {
		return nodeFactId;
	}

	public void setNodeFactId(String nodeFactId) {
		this.nodeFactId = nodeFactId;
	}

	public String getNextNodeFactId() {
		return nextNodeFactId;
	}

	public void setNextNodeFactId(String nextNodeFactId) {
		this.nextNodeFactId = nextNodeFactId;
	}
	
	
}
