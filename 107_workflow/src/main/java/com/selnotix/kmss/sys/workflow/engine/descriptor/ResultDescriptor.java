/*
 * Plain bean holding the id of the node that a processed node's result routes to.
 */
package com.selnotix.kmss.sys.workflow.engine.descriptor;

/**
 * 节点处理结果的路由描述：target 为要流向的节点ID
 */
public class ResultDescriptor {

	private String target;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
