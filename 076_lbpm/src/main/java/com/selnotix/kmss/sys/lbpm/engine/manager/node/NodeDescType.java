/*
 * Holds one node description type registered by NodePointPluginLoader: the type key and model from
 * AbstractType, script paths for review, chart and description pages, and the INodeDesc instance.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.node;

import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractType;

public class NodeDescType extends AbstractType {

	public NodeDescType(String type, String modelName) {
		super(type, modelName);
	}

	private String reviewJs;

	private String chartJs;
	
	private String nodeDescJs;

	/**
	 * NodePointPluginLoader copies this and reviewJs onto the TaskType with the same type and
	 * model, replacing what the task extension had set.
	 */
	private INodeDesc taskDesc;

	public String getReviewJs() {
		return reviewJs;
	}

	public void setReviewJs(String reviewJs) {
		this.reviewJs = reviewJs;
	}

	public String getChartJs() {
		return chartJs;
	}

	public void setChartJs(String chartJs) {
		this.chartJs = chartJs;
	}

	public String getNodeDescJs() {
		return nodeDescJs;
	}

	public void setNodeDescJs(String nodeDescJs) {
		this.nodeDescJs = nodeDescJs;
	}

	public INodeDesc getTaskDesc() {
		return taskDesc;
	}

	public void setTaskDesc(INodeDesc taskDesc) {
		this.taskDesc = taskDesc;
	}
}
